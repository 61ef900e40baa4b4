/*
 * Helpers that fragments call to add items to their options menu, plus hiding the soft keyboard
 * and checking Google Play Services. The sort and filter entries never change librosList; each
 * click builds a new ParentRecyclerViewAdapter over a sorted or filtered copy and installs it on
 * the RecyclerView. The sort submenu and the empty-list action are added only when their id is
 * missing from the menu, while the filter submenu is removed and rebuilt on every call.
 */
package com.gallero.bibliacore.auxiliares

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Libro
import com.gallero.bibliacore.ui.favorites.FavoritesFragment
import com.gallero.bibliacore.ui.results.ParentRecyclerViewAdapter
import kotlin.reflect.KFunction

object Tools {
    val TAG = "BibliaCatolica"

    /**
     * Both arguments must be non-null; a null in either one throws NullPointerException through
     * the !! operators.
     */
    fun hideKeyboard(view: View?, context: Context?) {
        val imm = context!!.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Item 201 sorts by libro, item 202 sorts by idLibro, and item 203 restores the order
     * librosList was passed in.
     */
    fun setMenuOrder(
        librosList: List<Libro>,
        recyclerView: RecyclerView,
        menu: Menu,
        fragment: Fragment,
    ) {
        // add only once
        menu.findItem(102) ?: run {
            val ordenar = menu.addSubMenu(
                Menu.NONE, 102, 1, null
            )
            ordenar.setIcon(R.drawable.ic_baseline_sort_24)
            ordenar.item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            ordenar.add(
                Menu.NONE, 201, 1, fragment.getString(R.string.orden_alfabetico)
            ).setIcon(R.drawable.ic_round_sort_by_alpha_24)
            ordenar.add(
                Menu.NONE, 202, 1, fragment.getString(R.string.orden_biblico)
            ).setIcon(R.drawable.ic_baseline_menu_book_24)
            ordenar.add(
                Menu.NONE, 203, 1, fragment.getString(R.string.orden_relevancia)
            ).setIcon(R.drawable.ic_round_filter_center_focus_24)
        }
        // Listeners are set on every call, even when the submenu already existed, so clicks use
        // the librosList, recyclerView and fragment of the most recent call.
        menu.findItem(201).setOnMenuItemClickListener {
            recyclerView.adapter = ParentRecyclerViewAdapter(librosList.sortedBy { it.libro }, fragment)
            true
        }
        menu.findItem(202).setOnMenuItemClickListener {
            recyclerView.adapter = ParentRecyclerViewAdapter(librosList.sortedBy { it.idLibro }, fragment)
            true
        }
        menu.findItem(203).setOnMenuItemClickListener {
            recyclerView.adapter = ParentRecyclerViewAdapter(librosList, fragment)
            true
        }
    }

    fun setMenuFilter(
        librosArray: ArrayList<String>,
        librosList: List<Libro>,
        recyclerView: RecyclerView,
        menu: Menu,
        fragment: Fragment,
        context: Context,
    ) {
        // rebuilt on every call, so that it filters the lists given now
        menu.removeItem(103)
        val filtro = menu.addSubMenu(
            Menu.NONE,
            103, 1, null
        )
        filtro.setIcon(R.drawable.ic_baseline_filter_list_24)
        filtro.item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // For FavoritesFragment the book entries go straight into the filter submenu; for other
        // fragments they go into a nested submenu titled filtro_libro.
        val filtrolibro = if (fragment !is FavoritesFragment) {
            filtro.addSubMenu(
                Menu.NONE,
                301,
                1,
                fragment.getString(R.string.filtro_libro)
            )
        } else null
        // Item ids are index + 301.
        librosArray.forEachIndexed { index, item ->
            val libroItem =
                if (fragment is FavoritesFragment) filtro.add(
                    Menu.NONE,
                    index + 301,
                    1,
                    item
                )
                else filtrolibro!!.add(
                    Menu.NONE,
                    index + 301,
                    1,
                    item
                )
            libroItem.setOnMenuItemClickListener {
                if (it.toString() != context.resources.getString(R.string.TODOS_LOS_LIBROS))
                    recyclerView.adapter =
                        ParentRecyclerViewAdapter(librosList.filter { x ->
                            x.libro == it.toString()
                        }, fragment)
                else
                    recyclerView.adapter =
                        ParentRecyclerViewAdapter(librosList, fragment)
                return@setOnMenuItemClickListener true
            }
        }
    }

    /*
    Add a new menu with the command vaciarListado to empty the list of results
     */
    fun setMenuVaciarListado(
        menu: Menu,
        vaciarListado: KFunction<Unit>,
        setAdaptadorNull: KFunction<Unit>,
        context: Context, title: String,
    ) {
        // The click listener is bound only when item 105 is first added, so later calls with other
        // functions, context or title leave the first ones in effect.
        if (menu.findItem(105) == null) {
            val menuVaciar = menu.add(Menu.NONE, 105, 2, title)
            menuVaciar.setIcon(R.drawable.ic_menu_vaciar_lista)
            menuVaciar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            menuVaciar.setOnMenuItemClickListener {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(context, R.style.AlertDialogCustom)
                builder.setTitle(title)
                builder.setMessage(R.string.confirm)
                // Runs only after the user confirms, calling vaciarListado first and then
                // setAdaptadorNull. Both must be references to functions that take no arguments,
                // otherwise the cast to () -> Unit throws ClassCastException.
                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    (vaciarListado as () -> Unit)()
                    (setAdaptadorNull as () -> Unit)()
                }
                // Cancel only closes the dialog.
                builder.setNegativeButton(
                    android.R.string.cancel
                ) { _, _ -> }
                builder.show()
                // Returning true marks the click as handled.
                true
            }
        }
    }

    /**
     * @param context used to check the library availability.
     * @return true if Google Play Services is available, otherwise false.
     */
    fun isGmsAvailable(context: Context?): Boolean {
        // A null context gives false without querying Play Services. Otherwise only
        // ConnectionResult.SUCCESS counts as available, and each result is logged under TAG.
        val isAvailable = context != null &&
                GoogleApiAvailabilityLight
                    .getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        Log.i(TAG, "isGmsAvailable: $isAvailable")
        return isAvailable
    }
}
