/*
 * Tests of the books tab. A spinner filters the book list by testament, and tapping a book opens a
 * dialog listing its chapters in a grid; tapping a chapter there opens it on the verse screen. The
 * expected lists are the six books of the test data, three in each testament.
 */
package com.gallero.bibliacore

import android.graphics.drawable.ColorDrawable
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LibrosTest {

    /**
     * Reads the label at every adapter position in order, so the comparison checks order as well
     * as membership.
     */
    private fun MainActivity.libros(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.recycle_libros)
        return (0 until rv.adapter!!.itemCount).map { (rv.itemAt(it) as TextView).text.toString() }
    }

    @Test
    fun testamentSpinnerFiltersTheBooks() {
        val activity = launchApp().get()
        activity.tab(R.id.nav_libros)
        val todos = listOf("Génesis", "Salmos", "Proverbios", "Mateo", "Marcos", "Juan")
        assertEquals(todos, activity.libros())

        val spinner = activity.find(Spinner::class.java)
        val testamento = activity.findViewById<TextView>(R.id.text_view_testamento)
        // Positions 1 and 2 pick one testament each, and returning to 0 must restore the full
        // list, not keep the last filter.
        spinner.setSelection(1); idle()
        assertEquals("Antiguo Testamento", testamento.text.toString())
        assertEquals(todos.take(3), activity.libros())
        spinner.setSelection(2); idle()
        assertEquals("Nuevo Testamento", testamento.text.toString())
        assertEquals(todos.drop(3), activity.libros())
        spinner.setSelection(0); idle()
        assertEquals("Ambos testamentos", testamento.text.toString())
        assertEquals(todos, activity.libros())
    }

    @Test
    fun tappingABookOpensItsChapterGridAndAChapterOpensIt() {
        val activity = launchApp().get()
        activity.tab(R.id.nav_libros)
        val libros = activity.findViewById<RecyclerView>(R.id.recycle_libros)
        // Position 5 is Juan; the tapped row must turn yellowPapal.
        libros.tap(5)
        assertEquals(ContextCompat.getColor(activity, R.color.yellowPapal), (libros.itemAt(5).background as ColorDrawable).color)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Capítulos de Juan", dialog.findViewById<TextView>(R.id.text_view_libro).text.toString())
        val capitulos = dialog.findViewById<RecyclerView>(R.id.recycle_capitulos)
        // Juan has two chapters in four columns; tapping position 1 opens chapter 2 and stores it
        // as the string "2".
        assertEquals(4, (capitulos.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, capitulos.adapter!!.itemCount)
        capitulos.tap(1)

        assertEquals(R.id.nav_versiculos, activity.destination())
        assertEquals("Juan 2", activity.findViewById<TextView>(R.id.tv_capitulo).text.toString())
        assertEquals("2", Globals.capituloSelected)
    }
}
