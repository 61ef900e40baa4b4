/*
 * Holds the state for showing one chapter. restartCapitulo reads the selected book, chapter and
 * verse from Globals and looks up the neighbouring chapters. It then loads the chapter's verses,
 * joins them into one string with per-verse offsets, and records the chapter in history. The
 * lateinit fields stay unset until restartCapitulo has run, so reading them before that throws.
 */
package com.gallero.bibliacore.ui.versiculos

import androidx.lifecycle.ViewModel
import com.gallero.bibliacore.auxiliares.AuxDBQueries
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.modelo.Libro
import com.gallero.bibliacore.modelo.Versiculo

class VersiculosViewModel : ViewModel() {
    lateinit var libro: String
    lateinit var capitulo: String
    lateinit var versiculo: String
    lateinit var libroCapitulo: String
    lateinit var versiculosObtenidos: Array<Versiculo>
    lateinit var versiculosUnidos: String
    private var nBook: Libro = Libro()
    private var pBook: Libro = Libro()
    var nextLibro: Map<String, String> = mapOf()
    var nextCapitulo: String = ""
    var prevLibro: Map<String, String> = mapOf()
    var prevCapitulo: String = ""
    var positionY: Int = 0
    var startPositionY: Int = 0

    fun restartCapitulo() {
        setPrevNext()
        copyFromGlobals()
        versiculosObtenidos =
            AuxDBQueries().obtenerVersiculos(
                Globals.libroSelected.getValue("ID_LIBRO"),
                Globals.capituloSelected
            )
        setVersiculosUnidos()
        // Uses capitulo, which copyFromGlobals set above, so this call must stay after
        // copyFromGlobals.
        AuxDBQueries().setHistory(Globals.libroSelected.getValue("ID_LIBRO"), capitulo)
    }

    private fun copyFromGlobals() {
        libroCapitulo = Globals.libroSelected.getValue("LIBRO") + " " + Globals.capituloSelected
        libro = Globals.libroSelected.getValue("LIBRO")
        capitulo = Globals.capituloSelected
        versiculo = Globals.versiculoSelected
    }

    private fun setPrevNext() {
        val next: Array<Any> =
            AuxDBQueries().nextCapitulo(
                Globals.libroSelected.getValue("ID_LIBRO"),
                Globals.capituloSelected
            )
        // The query result is read as a two-element array, with the Libro at index 0 and the
        // chapter string at index 1. Any other shape throws on the index or the cast.
        nBook = next[0] as Libro
        // Rebuilds the neighbouring book as a map, keyed the same way Globals.libroSelected is
        // read here, with "ID_LIBRO" and "LIBRO".
        nextLibro = mapOf(
            "ID_LIBRO" to nBook.idLibro,
            "LIBRO" to nBook.libro,
            "ABREVIATURA" to nBook.abrev,
            "TESTAMENTO" to nBook.testamento,
            "CATEGORIA" to nBook.categoria,
            "CAPITULOS" to nBook.capitulos
        )
        nextCapitulo = next[1] as String
        val prev: Array<Any> = AuxDBQueries().prevCapitulo(
            Globals.libroSelected.getValue("ID_LIBRO"),
            Globals.capituloSelected
        )
        pBook = prev[0] as Libro
        prevLibro = mapOf(
            "ID_LIBRO" to pBook.idLibro,
            "LIBRO" to pBook.libro,
            "ABREVIATURA" to pBook.abrev,
            "TESTAMENTO" to pBook.testamento,
            "CATEGORIA" to pBook.categoria,
            "CAPITULOS" to pBook.capitulos
        )
        prevCapitulo = prev[1] as String
    }

    // Joins all verses into one text and records each verse's start/end offsets in it
    private fun setVersiculosUnidos() {
        versiculosUnidos = ""
        var pos = 0
        for (element in versiculosObtenidos) {
            // Example: verse "1" with text "abc" gets offsets 0 to 4, and verse "2" with text "de"
            // gets 4 to 7. The end offset is exclusive, and an empty array leaves the string
            // empty.
            versiculosUnidos += element.versiculo + element.texto
            element.startPosition = pos
            pos += (element.versiculo + element.texto).length
            element.endPosition = pos
        }
    }

    fun setFavoritos(onOff: Boolean) {
        // Passes the whole loaded verse array with the flag. It needs restartCapitulo to have run
        // first.
        AuxDBQueries().setFavoritos(versiculosObtenidos, onOff)
    }

}
