/*
 * Process-wide mutable state that any caller can read or change: column-name constants, the open
 * database, the current book, chapter and verse selection, user settings and a time of day.
 */
package com.gallero.bibliacore.modelo

import android.database.sqlite.SQLiteDatabase

object Globals {
    const val ID_LIBRO: String = "ID_LIBRO"
    const val LIBRO: String = "LIBRO"
    const val ABREVIATURA: String = "ABREVIATURA"
    const val TESTAMENTO: String = "TESTAMENTO"
    const val CATEGORIA: String = "CATEGORIA"
    const val CAPITULOS: String = "CAPITULOS"
    const val CAPITULO: String = "CAPITULO"
    const val VERSICULO: String = "VERSICULO"
    /**
     * Must be assigned before first use, or any access throws.
     */
    lateinit var DBConnection: SQLiteDatabase

    /**
     * Defaults to the first book; its keys match the column-name constants above.
     */
    var libroSelected: Map<String, String> = mapOf(
        Pair("ID_LIBRO","1"),
        Pair("LIBRO","Génesis"),
        Pair("ABREVIATURA","Gn"),
        Pair("TESTAMENTO","Antiguo Testamento"),
        Pair("CATEGORIA","Pentateuco"),
        Pair("CAPITULOS","50")
        )


    var capituloSelected: String = "";

    var usuario : Usuario = Usuario()
    var textSize: Float = 0f
    const val MIN_TEXT_SIZE: Float = 12f
    const val MAX_TEXT_SIZE: Float = 50f

    /**
     * Together with MINUTE, defaults to 21:00.
     */
    var HOUR_OF_DAY: Int = 21
    var MINUTE: Int = 0

    var versiculoSelected : String = "1"
}
