package com.gallero.bibliacore

import android.app.AlarmManager
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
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
        val menu = views(activity.window.decorView).filterIsInstance<ActionMenuView>().firstOrNull()?.menu
        val menuItem = menu?.let { m -> items(m).find { it.title == label } }
        when {
            label.startsWith("?") -> activity.search(label.drop(1))
            label.startsWith("#") -> activity.tapVerse(label.drop(1).toInt())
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

    private fun find(view: View, label: String): View? = views(view).firstOrNull {
        it.isShown && ((it as? TextView)?.text?.toString() == label || it.contentDescription == label)
    }

    private fun texts(view: View): List<String> =
        views(view).filterIsInstance<TextView>().filter { it.isShown }.mapNotNull { it.text?.toString()?.takeIf(String::isNotBlank) }
}
