package com.gallero.bibliacore

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start on this host (see README): launches MainActivity through the manifest's launcher
 * intent, taps what -Dtaps names (comma-separated: a bottom-navigation title, or the text or content
 * description of a view on screen), prints the texts the screen shows and saves a screenshot as
 * target/screen.png. Not a test: surefire runs it only when asked for by -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = launchApp().get()
        System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { tap(activity, it) }
        roots(activity).flatMap { texts(it) }.forEach { println(it) }
        val root = roots(activity).last()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun roots(activity: Activity): List<View> =
        listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun tap(activity: Activity, label: String) {
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val item = (0 until navView.menu.size()).map { navView.menu.getItem(it) }.find { it.title == label }
        if (item != null) {
            navView.selectedItemId = item.itemId
        } else {
            var view = roots(activity).reversed().firstNotNullOfOrNull { find(it, label) }
                ?: error("Nothing on screen reads \"$label\"")
            while (!view.isClickable) view = view.parent as View
            view.performClick()
        }
        idle()
    }

    private fun find(view: View, label: String): View? = when {
        !view.isShown -> null
        (view as? TextView)?.text?.toString() == label || view.contentDescription == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
