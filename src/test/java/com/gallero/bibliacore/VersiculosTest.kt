/*
 * Robolectric tests that drive MainActivity through the TestApp helpers: they open chapters and
 * check the verse text, the previous, next and top floating buttons, the chapter-grid dialog
 * opened from menu item 101, and text sizing through menu items 102 and 103. Each test starts from
 * launchApp, which resets Globals.textSize, so size changes do not carry between tests. Every
 * action is followed by idle() so posted navigation and layout have run before the assertions read
 * views.
 */
package com.gallero.bibliacore

import android.text.Spanned
import android.text.style.SuperscriptSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VersiculosTest {

    private fun MainActivity.capitulo() = findViewById<TextView>(R.id.tv_capitulo).text.toString()
    private fun MainActivity.versiculos() = findViewById<TextView>(R.id.tv_versiculos)
    private fun MainActivity.fab(id: Int) = findViewById<FloatingActionButton>(id)
    /**
     * textSize is in pixels; dividing by scaledDensity turns it back into sp, so the assertions
     * can compare it with values such as 20 and 22.
     */
    private fun MainActivity.sizeSp() = versiculos().textSize / resources.displayMetrics.scaledDensity

    @Test
    fun chapterShowsEveryVerseWithARaisedNumberAndIsRecorded() {
        val activity = launchApp().get()
        activity.openChapter(5, 0)
        assertEquals("Juan 1", activity.capitulo())
        val texto = activity.versiculos().text as Spanned
        assertTrue(texto.startsWith("1En el principio era el Verbo"))
        assertTrue(texto.contains("5Y la luz en las tinieblas resplandece"))
        // Each verse number has its own superscript span, and this test expects exactly five of
        // them in this chapter.
        val numeros = texto.getSpans(0, texto.length, SuperscriptSpan::class.java)
            .map { texto.subSequence(texto.getSpanStart(it), texto.getSpanEnd(it)).toString() }
        assertEquals(listOf("1", "2", "3", "4", "5"), numeros)
        // Opening the chapter must have written LAST_ACCESS for this row, which the test expects
        // to be the one for Juan 1.
        Globals.DBConnection.rawQuery("SELECT LAST_ACCESS FROM TBL_CAPITULOS WHERE ID_LIBRO = 50 AND CAPITULO = 1", null).use {
            it.moveToFirst()
            assertNotNull(it.getString(0))
        }
    }

    @Test
    fun fabsMoveAcrossBooksAndHideAtTheEnds() {
        val activity = launchApp().get()
        activity.openChapter(0, 0)
        assertEquals("Génesis 1", activity.capitulo())
        assertEquals(View.GONE, activity.fab(R.id.fab_prev_cap).visibility)
        activity.fab(R.id.fab_next_cap).performClick(); idle()
        assertEquals("Génesis 2", activity.capitulo())
        // From Génesis 2, next goes to Salmos 1, the first chapter of the following book; back
        // from there goes to the previous book's last chapter.
        activity.fab(R.id.fab_next_cap).performClick(); idle()
        assertEquals("Salmos 1", activity.capitulo())
        assertEquals(View.VISIBLE, activity.fab(R.id.fab_prev_cap).visibility)
        activity.fab(R.id.fab_prev_cap).performClick(); idle()
        assertEquals("Génesis 2", activity.capitulo())

        activity.openChapter(5, 1)
        assertEquals("Juan 2", activity.capitulo())
        // Juan 2 is the last chapter the test expects, so the next button is hidden there.
        assertEquals(View.GONE, activity.fab(R.id.fab_next_cap).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so that the verse text can scroll
    fun topButtonScrollsUpAndChapterButtonOpensTheGridOfTheCurrentBook() {
        val activity = launchApp().get()
        // Set before the chapter opens, so its text is laid out tall enough to scroll.
        Globals.textSize = 50f
        activity.openChapter(5, 0)
        val scroll = activity.findViewById<NestedScrollView>(R.id.scroll_versiculos)
        scroll.scrollTo(0, 600); idle()
        // The scroll goes down and then partly back up, and the test expects the top button to be
        // shown at that point.
        scroll.scrollTo(0, 300); idle()
        assertEquals(View.VISIBLE, activity.fab(R.id.fab_init_cap).visibility)
        activity.fab(R.id.fab_init_cap).performClick(); idle()
        assertEquals(0, scroll.scrollY)

        val boton = activity.optionsMenu().findItem(101).actionView as Button
        assertEquals("Juan 1", boton.text.toString())
        boton.performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Capítulos de Juan", dialog.findViewById<TextView>(R.id.text_view_libro).text.toString())
        val capitulos = dialog.findViewById<RecyclerView>(R.id.recycle_capitulos)
        val amarillo = ContextCompat.getColor(activity, R.color.yellowPapal)
        assertEquals(amarillo, (capitulos.itemAt(0) as CardView).cardBackgroundColor.defaultColor)
        // A fresh card bound first to the current chapter and then to another must lose the
        // yellow, so reused cards do not keep the highlight.
        assertNotEquals(amarillo, (capitulos.recycle(0, 1) as CardView).cardBackgroundColor.defaultColor)
        capitulos.tap(1)
        assertEquals("Juan 2", activity.capitulo())
        assertEquals("Juan 2", (activity.optionsMenu().findItem(101).actionView as Button).text.toString())
    }

    @Test
    fun textSizeGrowsAndShrinksWithinItsBoundsAndStaysForTheNextChapter() {
        val activity = launchApp().get()
        activity.openChapter(0, 0)
        // With textSize reset to 0 the chapter opens at 20 sp.
        assertEquals(20f, activity.sizeSp(), 0.01f)
        activity.optionsMenu().performIdentifierAction(102, 0)
        assertEquals(22f, activity.sizeSp(), 0.01f)
        // Each step multiplies by 1.1 (20 gives 22, and 12 later gives 13.2), so twelve more steps
        // pass 50 and stop at that cap.
        repeat(12) { activity.optionsMenu().performIdentifierAction(102, 0) }
        assertEquals(50f, activity.sizeSp(), 0.01f)
        // Twenty steps down reach the floor of 12 sp.
        repeat(20) { activity.optionsMenu().performIdentifierAction(103, 0) }
        assertEquals(12f, activity.sizeSp(), 0.01f)
        activity.optionsMenu().performIdentifierAction(102, 0)
        // The new size has to hold after moving to the next chapter.
        activity.fab(R.id.fab_next_cap).performClick(); idle()
        assertEquals("Génesis 2", activity.capitulo())
        assertEquals(13.2f, activity.sizeSp(), 0.01f)
    }
}
