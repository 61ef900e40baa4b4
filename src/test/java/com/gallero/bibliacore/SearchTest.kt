/*
 * Tests the search tab. Results are grouped by book with the searched word in bold, and they can
 * be filtered to one book, reordered from the options menu and opened on the verse screen. A word
 * found nowhere shows a no-results card, and a checkbox switches to searching by abbreviation.
 */
package com.gallero.bibliacore

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Submits the query and idles, so results are bound before they are read.
     */
    private fun MainActivity.buscar(query: String) {
        search(query)
        idle()
    }

    private fun MainActivity.resultados(): RecyclerView = findViewById(R.id.rv_search_parents)

    private fun MainActivity.encontrados() = groups(R.id.rv_search_parents)

    /** Chooses the book in the filter's "Filtrar por libro" submenu; returns the entries it lists. */
    private fun MainActivity.filtrar(libro: String): List<String> {
        val filtro = optionsMenu().findItem(301).subMenu!!
        val libros = (0 until filtro.size()).map { filtro.getItem(it) }
        filtro.performIdentifierAction(libros.single { it.title == libro }.itemId, 0); idle()
        return libros.map { it.title.toString() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so that the verse text can scroll
    fun searchListsBooksWithSnippetsOrdersFiltersAndOpensAVerse() {
        val activity = launchApp().get()
        activity.tab(R.id.nav_search)
        // The quoted phrase yields only Gn 1:3, while plain luz finds five verses in two books.
        activity.buscar("\"Sea la luz\"")
        assertEquals(listOf("Génesis" to listOf("Gn 1:3")), activity.encontrados())
        activity.buscar("luz")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.card_no_results).visibility)
        assertEquals(listOf("Génesis" to listOf("Gn 1:3", "Gn 1:4", "Gn 1:5"), "Juan" to listOf("Jn 1:4", "Jn 1:5")), activity.encontrados())
        // Takes Juan's first snippet and expects exactly one bold span, covering the searched
        // word.
        val snippet = activity.resultados().itemAt(1).findViewById<RecyclerView>(R.id.rv_child_versiculo).itemAt(0)
            .findViewById<TextView>(R.id.text2).text as Spanned
        val negrita = snippet.getSpans(0, snippet.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("luz", snippet.subSequence(snippet.getSpanStart(negrita), snippet.getSpanEnd(negrita)).toString())

        activity.filtrar("Juan")
        assertEquals(listOf("Juan"), activity.encontrados().map { it.first })

        // A new search shows all matching books again, so the Juan filter does not carry over.
        activity.buscar("Dios")
        assertEquals(listOf("Génesis", "Marcos", "Juan"), activity.encontrados().map { it.first })
        assertEquals(listOf("Todos los libros", "Génesis", "Marcos", "Juan"), activity.filtrar("Marcos"))
        assertEquals(listOf("Marcos" to listOf("Mc 1:1")), activity.encontrados())
        // Item 201 puts Juan before Marcos and drops the Marcos filter; choosing 202 or 203 from
        // it restores the earlier order.
        activity.optionsMenu().performIdentifierAction(201, 0); idle()
        assertEquals(listOf("Génesis", "Juan", "Marcos"), activity.encontrados().map { it.first })
        for (orden in listOf(202, 203)) {
            activity.optionsMenu().performIdentifierAction(201, 0); idle()
            activity.optionsMenu().performIdentifierAction(orden, 0); idle()
            assertEquals(listOf("Génesis", "Marcos", "Juan"), activity.encontrados().map { it.first })
        }

        // The large text size makes the chapter taller than the screen, so opening Jn 1:2 must
        // scroll; native graphics give the real text heights.
        Globals.textSize = 50f
        activity.resultados().itemAt(2).findViewById<RecyclerView>(R.id.rv_child_versiculo).tap(1)
        assertEquals(R.id.nav_versiculos, activity.destination())
        assertEquals("Juan 1", activity.findViewById<TextView>(R.id.tv_capitulo).text.toString())
        assertEquals("2", Globals.versiculoSelected)
        assertTrue(activity.findViewById<NestedScrollView>(R.id.scroll_versiculos).scrollY > 0)
    }

    @Test
    fun aWordFoundNowhereShowsTheNoResultsCard() {
        val activity = launchApp().get()
        activity.tab(R.id.nav_search)
        activity.buscar("zarza")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.card_no_results).visibility)
        // The message repeats the query.
        assertEquals("No hay resultados para zarza.", activity.findViewById<TextView>(R.id.text_view_sin_resultados).text.toString())
        assertEquals(0, activity.resultados().adapter!!.itemCount)
    }

    @Test
    fun abbreviationSearchFindsBooksChaptersAndVerses() {
        val activity = launchApp().get()
        activity.tab(R.id.nav_search)
        // Unchecked, an abbreviation finds nothing. Checking the box reruns the current query as
        // an abbreviation, and unchecking it brings back no results.
        activity.buscar("Gn")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.card_no_results).visibility)

        val casilla = activity.find(CheckBox::class.java)
        casilla.performClick(); idle()
        assertTrue(casilla.isChecked)
        // A book abbreviation lists verse 1 of each chapter, a book with a chapter lists that
        // chapter's verse 1, and a comma names a single verse.
        assertEquals(listOf("Génesis" to listOf("Gn 1:1", "Gn 2:1")), activity.encontrados())
        activity.buscar("Jn 2")
        assertEquals(listOf("Juan" to listOf("Jn 2:1")), activity.encontrados())
        activity.buscar("Sal 1,3")
        assertEquals(listOf("Salmos" to listOf("Sal 1:3")), activity.encontrados())

        casilla.performClick(); idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.card_no_results).visibility)
    }
}
