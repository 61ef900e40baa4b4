package com.gallero.bibliacore

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts MainActivity as the launcher starts it, or with the given intent. */
fun launchApp(intent: Intent? = null): ActivityController<MainActivity> {
    // Globals outlive an activity, as in one app process; each test starts from the app's defaults.
    Globals.textSize = 0f
    val context = RuntimeEnvironment.getApplication()
    val launch = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also { idle() }
}

/** Runs what the main looper has due within a second: posted work, layouts and animations. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

fun <T : View> MainActivity.find(cls: Class<T>): T = views(window.decorView).filterIsInstance(cls).first()

fun MainActivity.optionsMenu(): Menu = find(ActionMenuView::class.java).menu

fun MainActivity.tab(id: Int) {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    idle()
}

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination!!.id

/** Each group of a results list (a book or a date group) with the titles of its cards. */
fun MainActivity.groups(id: Int): List<Pair<String, List<String>>> {
    val rv = findViewById<RecyclerView>(id)
    return (0 until rv.adapter!!.itemCount).map { i ->
        val hijos = rv.itemAt(i).findViewById<RecyclerView>(R.id.rv_child_versiculo)
        rv.itemAt(i).findViewById<TextView>(R.id.tv_libro).text.toString() to
            (0 until hijos.adapter!!.itemCount).map { hijos.itemAt(it).findViewById<TextView>(R.id.text1).text.toString() }
    }
}

/** Types the query into the search bar and submits it. */
fun MainActivity.search(query: String) = find(SearchView::class.java).setQuery(query, true)

/** Taps verse n (1-based) in the open chapter's text, as a user taps it. */
fun MainActivity.tapVerse(n: Int) {
    val tv = findViewById<TextView>(R.id.tv_versiculos)
    val texto = tv.text as Spanned
    texto.getSpans(0, texto.length, ClickableSpan::class.java).sortedBy { texto.getSpanStart(it) }[n - 1].onClick(tv)
}

fun RecyclerView.itemAt(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** A new card of this list, bound to one position and then to another, as scrolling recycles it. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.recycle(desde: Int, hasta: Int): View {
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(this, 0)
    adapter.bindViewHolder(holder, desde)
    adapter.bindViewHolder(holder, hasta)
    return holder.itemView
}

fun RecyclerView.tap(position: Int) {
    itemAt(position).performClick()
    idle()
}

/** Opens a chapter as a user does: Libros tab, the book, then the chapter in its grid. */
fun MainActivity.openChapter(libro: Int, capitulo: Int) {
    tab(R.id.nav_libros)
    findViewById<RecyclerView>(R.id.recycle_libros).tap(libro)
    ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycle_capitulos).tap(capitulo)
}

/** Gives the package manager the system's chooser, as a device has. */
fun MainActivity.addChooser() {
    val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
    shadowOf(packageManager).addActivityIfNotPresent(chooser)
    shadowOf(packageManager).addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
}
