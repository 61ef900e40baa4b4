/*
 * Mutable chapter record; reading idLibro, capitulo or libro before assignment throws.
 */
package com.gallero.bibliacore.modelo

class Capitulo {
    var dateGroup: String = ""
    var timing: String = ""
    lateinit var idLibro: String
    lateinit var capitulo: String
    var versiculo1: String = ""
    lateinit var libro: Libro
}
