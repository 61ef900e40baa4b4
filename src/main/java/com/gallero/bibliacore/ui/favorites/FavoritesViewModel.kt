/*
 * Holds the favourites headers per book and the book names used by the filter menu. setResults
 * queries the headers and then rebuilds librosArray from them, so the two stay in step when
 * refreshed through it. vaciarFavorites only deletes, so both stay stale until setResults runs
 * again.
 */
package com.gallero.bibliacore.ui.favorites

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.Libro

class FavoritesViewModel : ViewModel() {

    var librosList = MutableLiveData<List<Libro>>()
    var librosArray = ArrayList<String>()

    fun setResults(context: Context) {
        val aux = AuxDBQueries()
        // Assigning value directly must happen on the main thread.
        librosList.value = aux.obtenerFavoritesHeaders()
        setLibrosArray(context)
    }

    private fun setLibrosArray(context: Context) {
        librosArray.clear()
        // The "all books" label comes first, so book names start at index 1: n books give n+1
        // entries.
        librosArray.add(context.resources.getString(R.string.TODOS_LOS_LIBROS))
        librosList.value?.forEach {
            librosArray.add(it.libro)
        }
    }

    fun vaciarFavorites() {
        val aux = AuxDBQueries()
        aux.vaciarFavorites()
    }
}
