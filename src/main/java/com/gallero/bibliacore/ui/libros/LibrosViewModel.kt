/*
 * Loads books from AuxDBQueries for a testament code and flattens each Libro into a string map
 * keyed by column names. The same list object is cleared and refilled on every load, so adapters
 * holding it see the new contents.
 */
package com.gallero.bibliacore.ui.libros

import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.Libro

class LibrosViewModel : ViewModel() {

    /**
     * This instance is never replaced, only cleared and refilled.
     */
    var librosList: MutableList<Map<String, String>> = mutableListOf()

    private lateinit var arrayOfLibros : Array<Libro>

    fun setLibros(
        testamento: Int,
        both: String
    ) {
            // Assigned only here, so setLibros must run before poblarCursorLibros reads it.
            arrayOfLibros = AuxDBQueries().obtenerLibros(testamento, both)
            poblarCursorLibros()
    }

    private fun poblarCursorLibros() {
        // Clearing first keeps books of the previous testament from staying in the list.
        librosList.clear() // Clear previous data
        for (i in arrayOfLibros.indices) {
            val libroDatum = HashMap<String, String>()
            libroDatum["ID_LIBRO"] = arrayOfLibros[i].idLibro
            libroDatum["LIBRO"] = arrayOfLibros[i].libro
            libroDatum["ABREVIATURA"] = arrayOfLibros[i].abrev
            libroDatum["TESTAMENTO"] = arrayOfLibros[i].testamento
            libroDatum["CATEGORIA"] = arrayOfLibros[i].categoria
            libroDatum["CAPITULOS"] = arrayOfLibros[i].capitulos
            librosList.add(libroDatum)
        }
    }
}
