package com.gallero.bibliacore

import android.app.AlarmManager
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start on this host (see README): launches MainActivity through the manifest's launcher
 * intent, taps what -Dtaps names (comma-separated), prints the texts the screen shows, the toast,
 * the activities started and the notifications posted, and saves a screenshot as
 * target/screen.png. A tap is a bottom-navigation title; "?words" typed into the search bar and
 * submitted; "#n" verse n of the open chapter; "@n" the action-bar item of id n; the
 * title of an action-bar item; the text or content description of a view on screen; ALARMA fires
 * the scheduled alarms; NOTIFICACION opens the app from the last notification.
 * Not a test: surefire runs it only when asked for by -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private lateinit var activity: MainActivity

    @Test
    fun start() {
        activity = launchApp().get()
        System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { tap(it) }
        roots().flatMap { texts(it) }.forEach { println(it) }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("Started: $it ${it.extras}") }
        notifications().forEach { println("Notification: ${it.extras}") }
        val root = roots().last()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun roots(): List<View> =
        listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun notifications() =
        shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications

    private fun items(menu: Menu): List<MenuItem> =
        (0 until menu.size()).map { menu.getItem(it) }.flatMap { item -> listOf(item) + (item.subMenu?.let { items(it) } ?: emptyList()) }

    private fun tap(label: String) {
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val navItem = items(navView.menu).find { it.title == label }
        val menu = views(activity.window.decorView).filterIsInstance<androidx.appcompat.widget.ActionMenuView>().firstOrNull()?.menu
        val menuItem = menu?.let { m -> items(m).find { it.title == label } }
        when {
            label.startsWith("?") -> activity.find(SearchView::class.java).setQuery(label.drop(1), true)
            label.startsWith("#") -> {
                val tv = activity.findViewById<TextView>(R.id.tv_versiculos)
                val texto = tv.text as Spanned
                texto.getSpans(0, texto.length, ClickableSpan::class.java).sortedBy { texto.getSpanStart(it) }[label.drop(1).toInt() - 1].onClick(tv)
            }
            label.startsWith("@") -> menu!!.performIdentifierAction(label.drop(1).toInt(), 0)
            label == "ALARMA" -> shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.forEach { it.operation!!.send() }
            label == "NOTIFICACION" -> activity = launchApp(shadowOf(notifications().last().contentIntent).savedIntents.last()).get()
            navItem != null -> navView.selectedItemId = navItem.itemId
            menuItem != null -> menu.performIdentifierAction(menuItem.itemId, 0)
            else -> {
                var view = roots().reversed().firstNotNullOfOrNull { find(it, label) } ?: error("Nothing on screen reads \"$label\"")
                while (!view.isClickable) view = view.parent as View
                view.performClick()
            }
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
