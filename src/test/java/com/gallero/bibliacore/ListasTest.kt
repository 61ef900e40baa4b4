/*
 * Tests of the favourites and history tabs, which show groups of cards: favourites grouped by
 * book, history by date band. Each test edits the database through Globals.DBConnection and then
 * opens the tab. It drives the options menu by item id to filter, empty or reset the list, and
 * opens a card onto the verse screen. Tripling a row's TEXTO makes its card long enough that it
 * must span the whole grid row.
 */
package com.gallero.bibliacore

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The favourites and history tabs. */
@RunWith(RobolectricTestRunner::class)
class ListasTest {

    /**
     * Opens the confirmation through menu item 105 and answers with the given button, so that both
     * cancel and confirm can be checked.
     */
    private fun MainActivity.vaciar(boton: Int) {
        optionsMenu().performIdentifierAction(105, 0); idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick(); idle()
    }

    /** The list of cards of the first group. */
    private fun MainActivity.primerGrupo(id: Int): RecyclerView =
        findViewById<RecyclerView>(id).itemAt(0).findViewById(R.id.rv_child_versiculo)

    /** Whether a card of the first group's list, recycled from one position to another, spans the grid. */
    private fun MainActivity.ocupaLaFila(id: Int, desde: Int, hasta: Int) =
        (primerGrupo(id).recycle(desde, hasta).layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan

    private fun MainActivity.abrirPrimero(id: Int) {
        primerGrupo(id).tap(0)
    }

    @Test
    fun favouritesAreGroupedByBookFilteredEmptiedAndOpened() {
        val activity = launchApp().get()
        // Stored abbreviations use a comma, while the cards show a colon; Gn 1,4 gets the tripled
        // text.
        Globals.DBConnection.execSQL("UPDATE TBL_VERSICULOS SET FAVORITO = 1 WHERE ABREVIATURA IN ('Gn 1,4', 'Gn 2,1', 'Jn 1,3')")
        Globals.DBConnection.execSQL("UPDATE TBL_VERSICULOS SET TEXTO = TEXTO || TEXTO || TEXTO WHERE ABREVIATURA = 'Gn 1,4'")
        activity.tab(R.id.nav_favorites)
        val todos = listOf("Génesis" to listOf("Gn 1:4", "Gn 2:1"), "Juan" to listOf("Jn 1:3"))
        assertEquals(todos, activity.groups(R.id.rv_favorites_parents))
        // The card bound at position 0 (Gn 1:4) must span and the one at position 1 must not, so
        // the full-span flag follows the data when a view is reused.
        assertEquals(true to false, activity.ocupaLaFila(R.id.rv_favorites_parents, 1, 0) to activity.ocupaLaFila(R.id.rv_favorites_parents, 0, 1))

        // Item 303 is expected to leave only the Juan group, and item 301 to bring both groups
        // back.
        activity.optionsMenu().performIdentifierAction(303, 0); idle()
        assertEquals(todos.drop(1), activity.groups(R.id.rv_favorites_parents))
        activity.optionsMenu().performIdentifierAction(301, 0); idle()
        assertEquals(todos, activity.groups(R.id.rv_favorites_parents))

        activity.vaciar(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(todos, activity.groups(R.id.rv_favorites_parents))
        activity.abrirPrimero(R.id.rv_favorites_parents)
        assertEquals(R.id.nav_versiculos, activity.destination())
        assertEquals("Génesis 1", activity.findViewById<TextView>(R.id.tv_capitulo).text.toString())
        assertEquals("4", Globals.versiculoSelected)

        // Opening a verse left the tab, so it is opened again. Confirming leaves no groups, while
        // in history the date bands stay with empty lists.
        activity.tab(R.id.nav_favorites)
        activity.vaciar(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<Any>(), activity.groups(R.id.rv_favorites_parents))
    }

    @Test
    fun chaptersReadAreListedByDateGroupFilteredEmptiedAndOpened() {
        val activity = launchApp().get()
        Globals.DBConnection.execSQL("UPDATE TBL_VERSICULOS SET TEXTO = TEXTO || TEXTO || TEXTO WHERE ABREVIATURA = 'Jn 1,1'")
        // Opens Juan 1 and then the next chapter, so that two chapters count as read today.
        activity.openChapter(5, 0)
        activity.findViewById<View>(R.id.fab_next_cap).performClick(); idle()
        activity.tab(R.id.nav_history)
        val grupos = activity.groups(R.id.rv_history_parents)
        // All six date bands are listed in this order, including empty ones.
        assertEquals(listOf("Hoy", "Ayer", "Últimos siete días", "Este mes", "El mes pasado", "Más antiguos"), grupos.map { it.first })
        assertEquals(2, grupos[0].second.size)
        // The order of cards within today is not asserted, so both are sorted. Each entry reads
        // the abbreviation, a middle dot and a two-digit hour and minute.
        assertTrue(grupos[0].second.sorted().joinToString(), grupos[0].second.sorted().let {
            it[0].matches(Regex("Jn 1 · \\d\\d:\\d\\d")) && it[1].matches(Regex("Jn 2 · \\d\\d:\\d\\d"))
        })
        assertTrue(grupos.drop(1).all { it.second.isEmpty() })
        val juan1 = grupos[0].second.indexOfFirst { it.startsWith("Jn 1 ") }
        // juan1 is the position of Jn 1 and 1 - juan1 is the position of the other card; only the
        // card bound at Jn 1's position may span.
        assertEquals(true to false, activity.ocupaLaFila(R.id.rv_history_parents, 1 - juan1, juan1) to activity.ocupaLaFila(R.id.rv_history_parents, juan1, 1 - juan1))

        // Item 302 keeps only today's band, 303 leaves an empty "Ayer" band, and 301 shows all
        // bands again.
        activity.optionsMenu().performIdentifierAction(302, 0); idle()
        assertEquals(grupos.take(1), activity.groups(R.id.rv_history_parents))
        activity.optionsMenu().performIdentifierAction(303, 0); idle()
        assertEquals(listOf("Ayer" to emptyList<String>()), activity.groups(R.id.rv_history_parents))
        activity.optionsMenu().performIdentifierAction(301, 0); idle()

        activity.abrirPrimero(R.id.rv_history_parents)
        assertEquals(R.id.nav_versiculos, activity.destination())
        assertTrue(activity.findViewById<TextView>(R.id.tv_capitulo).text.startsWith("Juan "))

        activity.tab(R.id.nav_history)
        activity.vaciar(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.groups(R.id.rv_history_parents).all { it.second.isEmpty() })
    }

    @Test
    fun historyGroupsFollowTheOrderOfDateGroups() {
        val activity = launchApp().get()
        // Dates are relative to now, so the bands hold on any day: 1 day ago falls in Ayer, 3 days
        // in the last seven days, 400 days in Más antiguos.
        Globals.DBConnection.execSQL("UPDATE TBL_CAPITULOS SET LAST_ACCESS = datetime('now', '-1 day') WHERE ABREVIATURA = 'Gn 1'")
        Globals.DBConnection.execSQL("UPDATE TBL_CAPITULOS SET LAST_ACCESS = datetime('now', '-3 day') WHERE ABREVIATURA = 'Sal 1'")
        Globals.DBConnection.execSQL("UPDATE TBL_CAPITULOS SET LAST_ACCESS = datetime('now', '-400 day') WHERE ABREVIATURA = 'Mt 1'")
        activity.tab(R.id.nav_history)
        assertEquals(listOf("Hoy" to emptyList(), "Ayer" to listOf("Gn 1"), "Últimos siete días" to listOf("Sal 1"),
            "Este mes" to emptyList(), "El mes pasado" to emptyList(), "Más antiguos" to listOf("Mt 1")),
            activity.groups(R.id.rv_history_parents).map { (grupo, capitulos) -> grupo to capitulos.map { it.substringBefore(" ·") } })
    }
}
