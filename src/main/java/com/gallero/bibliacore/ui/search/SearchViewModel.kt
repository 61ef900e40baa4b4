/*
 * Holds the search state that outlives the fragment's view: the last query, the abbreviated-mode
 * flag, the results as LiveData and the labels for the filter menu. setResults chooses one of two
 * AuxDBQueries lookups by that flag and then rebuilds the labels.
 */
package com.gallero.bibliacore.ui.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.Libro

class SearchViewModel : ViewModel() {
    var librosList = MutableLiveData<MutableList<Libro>>()
    var query: String = ""
    var librosArray = arrayListOf<String>()
    var busquedaAbreviada = false

    fun setResults(context:Context) {
        librosList.value =
            if (busquedaAbreviada){
                AuxDBQueries().obtenerResultsHeadersAbreviado(query).toMutableList()
            }else {
                AuxDBQueries().obtenerResultsHeaders(query).toMutableList()
            }
        setLibrosArray(context)
    }

    private fun setLibrosArray(context:Context) {
        librosArray.clear()
        librosArray.add(context.resources.getString(R.string.TODOS_LOS_LIBROS))
        librosList.value?.forEach {
            librosArray.add(it.libro)
        }
    }
}
