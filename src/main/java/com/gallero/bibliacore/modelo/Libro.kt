/*
 * Mutable book record; versiculosMatching is lateinit and throws if read before assignment.
 */
package com.gallero.bibliacore.modelo

class Libro {
    var idLibro: String = ""
    var libro: String = ""
    var abrev: String = ""
    var testamento: String = ""
    var categoria: String = ""
    var capitulos: String = ""
    lateinit var versiculosMatching: List<Versiculo>
}
