/*
 * Groups chapters under one dateGroup label; capitulosList must be assigned before it is read.
 */
package com.gallero.bibliacore.modelo

class DateGrouping {
    var dateGroup: String = ""
    lateinit var capitulosList: List<Capitulo>
}
