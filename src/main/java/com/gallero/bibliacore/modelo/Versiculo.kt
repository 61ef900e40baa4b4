/*
 * Mutable verse record; libro is lateinit, and startPosition and endPosition both default to 0.
 */
package com.gallero.bibliacore.modelo

class Versiculo {
    var idLibro: String = ""
    var capitulo: String = ""
    var versiculo: String = ""
    var texto: String = ""
    var abreviatura: String = ""
    lateinit var libro: Libro
    var match: String = ""
    var selected: Boolean = false
    var startPosition: Int = 0
    var endPosition: Int = 0
    var favorito : Int = 0
}
