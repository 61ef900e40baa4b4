/*
 * Tests selecting verses in Génesis 1 by tapping them. While any verse is selected, the bottom
 * sheet shows a compact reference and the bottom navigation is hidden. The sheet's buttons mark
 * favourites with an undo snackbar, share through a chooser, or share through the Facebook
 * library's activity. Each test launches the app, opens book 0 chapter 0 and taps the verses in
 * order, idling after each tap.
 */
package com.gallero.bibliacore

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.facebook.internal.FacebookInitProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeleccionTest {

    /** Génesis 1 open, with verses tapped in their text as a user taps them. */
    private fun abrirGenesis(vararg versiculos: Int): MainActivity {
        val activity = launchApp().get()
        activity.openChapter(0, 0)
        tocar(activity, *versiculos)
        return activity
    }

    /**
     * Each tap toggles one verse, so tapping a selected verse again removes it.
     */
    private fun tocar(activity: MainActivity, vararg versiculos: Int) =
        versiculos.forEach { activity.tapVerse(it); idle() }

    private fun MainActivity.hoja() = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottom_sheet_versiculos))
    private fun MainActivity.referencia() = findViewById<TextView>(R.id.tv_versiculos_bottom_sheet).text.toString()

    /**
     * Reads favourites straight from the table as book id, chapter and verse in row order, to see
     * what the buttons wrote.
     */
    private fun favoritos(): List<String> =
        Globals.DBConnection.rawQuery("SELECT ID_LIBRO || ' ' || CAPITULO || ':' || VERSICULO FROM TBL_VERSICULOS WHERE FAVORITO = 1 ORDER BY rowid", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun selectedVersesShowInTheBottomSheetUntilClosed() {
        // Consecutive verses collapse into a range and the others follow after commas, so 1, 2, 3
        // and 5 read "1-3,5".
        val activity = abrirGenesis(1, 2, 3, 5)
        assertEquals("Génesis 1:1-3,5", activity.referencia())
        val texto = activity.findViewById<TextView>(R.id.tv_versiculos).text as Spanned
        // The first character carries exactly one background span, in the selection colour.
        assertEquals(listOf(ContextCompat.getColor(activity, R.color.yellowSelected)),
            texto.getSpans(0, 1, BackgroundColorSpan::class.java).map { it.backgroundColor })
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.hoja().state)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)

        // Removing verse 2 splits the range. Removing every verse hides the sheet and shows the
        // navigation again.
        tocar(activity, 2)
        assertEquals("Génesis 1:1,3,5", activity.referencia())
        tocar(activity, 1, 3, 5)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.hoja().state)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)

        tocar(activity, 4, 5)
        assertEquals("Génesis 1:4-5", activity.referencia())
        // Closing the sheet also clears the selection, so the next tap starts again from verse 2
        // alone.
        activity.findViewById<View>(R.id.bt_close_versiculos).performClick(); idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.hoja().state)
        tocar(activity, 2)
        assertEquals("Génesis 1:2", activity.referencia())
    }

    @Test
    fun likeMarksTheSelectedVersesAndTheSnackbarCancelUndoesIt() {
        val activity = abrirGenesis(2, 4)
        activity.findViewById<View>(R.id.bt_like_versiculos).performClick(); idle()
        assertEquals(listOf("1 1:2", "1 1:4"), favoritos())
        // The snackbar action is found by its Material id anywhere in the window, and clicking it
        // removes both marks.
        views(activity.window.decorView).single { it.id == com.google.android.material.R.id.snackbar_action }.performClick()
        assertEquals(emptyList<String>(), favoritos())
    }

    @Test
    fun shareStartsAChooserWithTheSelectedVerses() {
        val activity = abrirGenesis(1, 3)
        activity.addChooser()
        activity.findViewById<View>(R.id.bt_share_versiculos).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val envio = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text joins each verse as " #n text", then adds a blank line and the
        // reference; the Facebook app is excluded from the chooser.
        assertEquals(" #1 En el principio creó Dios los cielos y la tierra. #3 Y dijo Dios: Sea la luz: y fue la luz.\n\nGénesis 1:1,3",
            envio.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Sagrada Biblia - Génesis 1:1,3", envio.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Génesis 1:1,3", envio.getStringExtra(Intent.EXTRA_TITLE))
        assertTrue(envio.getCharSequenceExtra(Intent.EXTRA_HTML_TEXT).toString().contains("#3 Y dijo Dios"))
        assertEquals("com.facebook.katana", started.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)!!
            .map { (it as ComponentName).packageName }.single())
    }

    @Test
    fun facebookShareStartsTheLibrarysActivityWithTheVersesAsQuote() {
        // The permission and the library's init provider are set up before the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = abrirGenesis(3)
        activity.findViewById<View>(R.id.bt_share_facebook).performClick(); idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.facebook.FacebookActivity", started.component!!.className)
        val params = started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        // The quote has the same " #n text" form without the reference, which goes into the
        // hashtag after #SagradaBiblia.
        assertEquals(" #3 Y dijo Dios: Sea la luz: y fue la luz.", params.getString("quote"))
        assertEquals("#SagradaBiblia\nGénesis 1:3", params.getString("hashtag"))
    }
}
