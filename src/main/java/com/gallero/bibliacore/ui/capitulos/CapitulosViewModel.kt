/*
 * Loads the chapters of the selected book once, when the view model is created, and exposes them
 * as maps for the chapter grid. The book id is read from Globals at construction, so an existing
 * instance does not follow later changes to the selected book.
 */
package com.gallero.bibliacore.ui.capitulos

import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.Capitulo
import com.gallero.bibliacore.modelo.Globals

class CapitulosViewModel : ViewModel() {

    private lateinit var arrayOfCapitulos: Array<Capitulo>

    /**
     * Each map holds "ID_LIBRO" and "CAPITULO", in the order the query returned them.
     */
    var capitulosList: MutableList<Map<String, String>> = ArrayList()
    /**
     * Initializers and init blocks run top to bottom. So capitulosList and libro are both assigned
     * before init calls setCapitulos.
     */
    private val libro: String = Globals.libroSelected.getValue("ID_LIBRO")

    init {
        setCapitulos(libro)
    }

    private fun setCapitulos(libro: String) {
        val aux = AuxDBQueries()
        arrayOfCapitulos = aux.obtenerCapitulos(libro)
        poblarCursorCapitulos()
    }

    private fun poblarCursorCapitulos() {
        // Clearing first makes a repeated call replace the list instead of appending to it.
        capitulosList.clear()
        val size = arrayOfCapitulos.size
        for (i in 0 until size) {
            val capitulo: MutableMap<String, String> = HashMap()
            capitulo["ID_LIBRO"] = arrayOfCapitulos[i].idLibro
            capitulo["CAPITULO"] = arrayOfCapitulos[i].capitulo
            capitulosList.add(capitulo)
        }
    }
}
