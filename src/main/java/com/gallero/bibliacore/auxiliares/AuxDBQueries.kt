/*
 * Reads and writes the Bible database held in Globals.DBConnection: verses of a chapter,
 * neighbouring chapters, book and chapter lists, full-text and abbreviation search, favourites,
 * reading history and a random verse. Each query's rows are copied into Libro, Capitulo or
 * Versiculo objects. getLibro turns every book id named by a search, favourites or history row
 * into a full book record. Search and favourites return one Libro per book, with its verses in
 * versiculosMatching. setHistory stamps LAST_ACCESS, and obtenerHistory later groups those stamps
 * by age through a view it rebuilds on each call.
 */
package com.gallero.bibliacore.auxiliares

import android.content.ContentValues

import com.gallero.bibliacore.modelo.Capitulo
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.modelo.Libro
import com.gallero.bibliacore.modelo.Versiculo

class AuxDBQueries{

    /**
     * Taken once when the object is built, and every method here runs on this one connection. Its
     * query arguments are, in order: table, columns, selection, selection arguments, group by,
     * having, order by and limit.
     */
    private val dbConn = Globals.DBConnection

    /**
     * The three kinds of abbreviation match. obtenerResultsHeadersAbreviado passes one of them to
     * choose the branch in obtenerResultsAbreviado.
     */
    private val TYPE_LIBRO = "LIBRO"
    private val TYPE_CAPITULO = "CAPITULO"
    private val TYPE_VERSICULO = "VERSICULO"


    /**
     * Returns the verses of one chapter in rowid order, one Versiculo per row, or an empty array
     * when nothing matches. The book id and chapter are copied from the arguments, not read back
     * from the table.
     */
    fun obtenerVersiculos(idLibro: String, capitulo: String): Array<Versiculo>{

        val columns = arrayOf("versiculo", "texto", "favorito")
        // The CAST makes the bound text compare as an integer against ID_LIBRO, while CAPITULO is
        // compared as given.
        val selection = "ID_LIBRO = CAST (? AS INTEGER) AND CAPITULO = ?"
        val selectionArgs = arrayOf(idLibro, capitulo)
        val cursor = dbConn.query("TBL_VERSICULOS", columns, selection, selectionArgs, null, null, "rowid", null)

        // Sized from the row count before reading, so count stays inside the array while the
        // cursor is walked.
        val versiculosObtenidos = Array(cursor.count){ Versiculo() }
        var count = 0

        while(cursor.moveToNext()){

            versiculosObtenidos[count].idLibro = idLibro
            versiculosObtenidos[count].capitulo = capitulo
            versiculosObtenidos[count].versiculo = cursor.getString(0)
            versiculosObtenidos[count].texto = cursor.getString(1)
            // favorito is read as a number; setFavoritos writes 1 or 0 here.
            versiculosObtenidos[count].favorito = cursor.getInt(2)
            count++
        }

        cursor.close()

        return versiculosObtenidos

    }

    /**
     * Finds the chapter whose RANKING is one above the current one, which can belong to another
     * book. For example, a chapter ranked 120 leads to the row ranked 121. Returns [Libro, chapter
     * string]. When no such row exists, as after the highest ranking, it returns a default Libro
     * and an empty string, which callers must check for.
     */
    fun nextCapitulo(idLibro: String, capitulo: String): Array<Any>{

        var newLibro: Libro = Libro()

        // One string holds both names. It is joined into the SELECT list, so the cursor still has
        // two columns: the book id at 0 and the chapter at 1.
        val columns = arrayOf("ID_LIBRO, CAPITULO")
        val selection = "RANKING = (SELECT RANKING+1 FROM TBL_CAPITULOS WHERE id_libro = CAST (? AS INTEGER) AND capitulo = ?)"
        val selectionArgs = arrayOf(idLibro, capitulo)
        val cursor = dbConn.query("TBL_CAPITULOS", columns, selection, selectionArgs, null, null, null)

        val newCapitulo: String

        if(cursor.moveToFirst()){

            newLibro = getLibro(cursor.getString(0))
            newCapitulo = cursor.getString(1)

        } else {
            newCapitulo = ""
        }

        cursor.close()

        return  arrayOf(newLibro, newCapitulo)

    }

    /**
     * Mirror of nextCapitulo using RANKING-1. Before the lowest ranking it returns a default Libro
     * and an empty string.
     */
    fun prevCapitulo(idLibro: String, capitulo: String): Array<Any>{

        var newLibro: Libro = Libro()

        val columns = arrayOf("ID_LIBRO, CAPITULO")
        val selection = "RANKING = (SELECT RANKING-1 FROM TBL_CAPITULOS WHERE id_libro = CAST (? AS INTEGER) AND capitulo = ?)"
        val selectionArgs = arrayOf(idLibro, capitulo)
        val cursor = dbConn.query("TBL_CAPITULOS", columns, selection, selectionArgs, null, null, null)

        val newCapitulo: String

        if(cursor.moveToFirst()){

            newLibro = getLibro(cursor.getString(0))
            newCapitulo = cursor.getString(1)

        } else {
            newCapitulo = ""
        }

        cursor.close()

        return  arrayOf(newLibro, newCapitulo)

    }


    /**
     * Lists books ordered by ID_LIBRO. testamento is a position: 0 gives all books, while 1 or 2
     * pick the first or second distinct TESTAMENTO value the table returns. both only fills slot 0
     * and is never bound as a filter.
     */
    fun obtenerLibros(testamento: Int, both: String): Array<Libro>{

        val columns = arrayOf("ID_LIBRO", "LIBRO", "ABREVIATURA", "TESTAMENTO", "CATEGORIA", "CAPITULOS")
        var selection: String? = null
        var selectionArgs: Array<String>? = null


        // Reads the distinct TESTAMENTO values into slots 1 and up, so that the numeric argument
        // can index them directly.
        val cursor2 = dbConn.query("TBL_LIBROS", arrayOf("DISTINCT(TESTAMENTO)"), null, null, null, null, null, null)

        val testamentos = arrayOfNulls<String>(3)
        testamentos[0] = both

        var count = 1

        while(cursor2.moveToNext()){

            testamentos[count] = cursor2.getString(0)
            count++

        }

        cursor2.close()


        if(testamento != 0){

            selection = "TESTAMENTO = ?"
            // For example, testamento 2 binds the second distinct value read above, and only books
            // with that TESTAMENTO come back.
            selectionArgs = arrayOf(testamentos[testamento].toString())

        }

        val cursor = dbConn.query("TBL_LIBROS", columns, selection, selectionArgs, null, null, "ID_LIBRO", null)

        val librosObtenidos = Array(cursor.count){ Libro() }

        count = 0

        while(cursor.moveToNext()){

            librosObtenidos[count].idLibro = cursor.getString(0)
            librosObtenidos[count].libro = cursor.getString(1)
            librosObtenidos[count].abrev = cursor.getString(2)
            librosObtenidos[count].testamento = cursor.getString(3)
            // categoria is set empty, here and in getLibro, whatever the CATEGORIA column holds.
            librosObtenidos[count].categoria = ""
            librosObtenidos[count].capitulos = cursor.getString(5)

            count++

        }


        cursor.close()

        return librosObtenidos

    }

    /**
     * Chapters of one book in rowid order. Only the chapter column is read; the book id is copied
     * from the argument.
     */
    fun obtenerCapitulos(libro: String): Array<Capitulo>{

        val columns = arrayOf("CAPITULO")
        val selection = "ID_LIBRO = ?"
        val selectionArgs = arrayOf(libro)
        val cursor = dbConn.query("TBL_CAPITULOS", columns, selection, selectionArgs, null, null, "ROWID", null)

        val capitulosObtenidos = Array(cursor.count){ Capitulo() }

        var count = 0

        while(cursor.moveToNext()){

            capitulosObtenidos[count].idLibro = libro
            capitulosObtenidos[count].capitulo = cursor.getString(0)

            count++

        }

        cursor.close()

        return capitulosObtenidos

    }


    //----   Search


    private fun obtenerResults(idLibro: String, query: String): List<Versiculo>{ //Estos son los versiculos matching dentro del Libro

        // snippet() is the SQLite full-text function that returns a fragment of the row around the
        // matched terms, with those terms marked. The fragment goes into match, while texto keeps
        // the whole verse.
        val columns = arrayOf("ID_LIBRO", "CAPITULO", "VERSICULO", "TEXTO", "snippet(FTS4_VERSICULOS) as matching")
        val selection = "FTS4_VERSICULOS MATCH ? AND ID_LIBRO = CAST (? AS INTEGER)"
        val selectionArgs = arrayOf(query, idLibro)
        // Filtered to one book and limited to 20, so each book contributes at most its first 20
        // hits in rowid order.
        val cursor = dbConn.query("FTS4_VERSICULOS", columns, selection, selectionArgs, null, null, "ROWID", "20")

        val listResults: MutableList<Versiculo> = arrayListOf()

        var count = 0

        while(cursor.moveToNext()){

            val versiculoObtenido = Versiculo()

            versiculoObtenido.libro = getLibro(cursor.getString(0))
            versiculoObtenido.capitulo = cursor.getString(1)
            versiculoObtenido.versiculo = cursor.getString(2)
            versiculoObtenido.texto = cursor.getString(3)
            versiculoObtenido.match = cursor.getString(4)

            // Adding at index count is an append here, because count always equals the list size.
            listResults.add(count, versiculoObtenido)

            count++

        }


        cursor.close()

        return listResults

    }


    /**
     * Builds the hits for an abbreviation search within one book. LIBRO returns verse 1 of every
     * chapter of the book and does not use query. CAPITULO returns verse 1 of each chapter whose
     * ABREVIATURA equals query. VERSICULO returns the verses whose own ABREVIATURA equals query.
     * Any other type returns an empty list. match is set to the full text, since no snippet exists
     * for these rows.
     */
    private fun obtenerResultsAbreviado(idLibro: String, query: String, type_abreviatura: String): List<Versiculo>{ //Estos son los versiculos matching (por abreviatura) dentro del LIBRO

        val listResults: MutableList<Versiculo> = arrayListOf()
        var count: Int

        if(type_abreviatura == TYPE_LIBRO) {

            val columns = arrayOf("ID_LIBRO", "CAPITULO", "VERSICULO", "TEXTO")
            val selection = "ID_LIBRO = CAST (? AS INTEGER) AND VERSICULO = 1"
            val selectionArgs = arrayOf(idLibro)
            val cursor = dbConn.query("TBL_VERSICULOS", columns, selection, selectionArgs, null, null, "CAPITULO, VERSICULO", null)

            count = 0

            while (cursor.moveToNext()) {

                val versiculoObtenido = Versiculo()

                versiculoObtenido.libro = getLibro(cursor.getString(0))
                versiculoObtenido.capitulo = cursor.getString(1)
                versiculoObtenido.versiculo = cursor.getString(2)
                versiculoObtenido.texto = cursor.getString(3)
                versiculoObtenido.match = cursor.getString(3)

                listResults.add(count, versiculoObtenido)

                count++

            }

            cursor.close()

        }else if(type_abreviatura == TYPE_CAPITULO) {

            val columns = arrayOf("v.ID_LIBRO", "v.CAPITULO", "v.VERSICULO", "v.TEXTO")
            // Implicit join: chapters of the book that carry the given abbreviation are paired
            // with their verses, and only verse 1 of each chapter is kept.
            val selection = "c.ID_LIBRO = CAST (? AS INTEGER) AND c.ABREVIATURA = ? AND c.ID_LIBRO = v.ID_LIBRO AND c.CAPITULO = v.CAPITULO AND v.VERSICULO = 1 "
            val selectionArgs = arrayOf(idLibro, query)
            val cursor1 = dbConn.query("TBL_VERSICULOS v, TBL_CAPITULOS c", columns, selection, selectionArgs, null, null, "v.CAPITULO, v.VERSICULO", null)

            count = 0

            while (cursor1.moveToNext()) {

                val versiculoObtenido = Versiculo()

                versiculoObtenido.libro = getLibro(cursor1.getString(0))
                versiculoObtenido.capitulo = cursor1.getString(1)
                versiculoObtenido.versiculo = cursor1.getString(2)
                versiculoObtenido.texto = cursor1.getString(3)
                versiculoObtenido.match = cursor1.getString(3)

                listResults.add(count, versiculoObtenido)

                count++
            }

            cursor1.close()

        }else if(type_abreviatura == TYPE_VERSICULO) {

            val columns = arrayOf("v.ID_LIBRO", "v.CAPITULO", "v.VERSICULO", "v.TEXTO")
            val selection = "v.ID_LIBRO = CAST (? AS INTEGER) AND v.ABREVIATURA = ? "
            val selectionArgs = arrayOf(idLibro, query)
            val cursor2 = dbConn.query("TBL_VERSICULOS v", columns, selection, selectionArgs, null, null, "CAPITULO, VERSICULO", null)

            count = 0

            while (cursor2.moveToNext()) {

                val versiculoObtenido = Versiculo()

                versiculoObtenido.libro = getLibro(cursor2.getString(0))
                versiculoObtenido.capitulo = cursor2.getString(1)
                versiculoObtenido.versiculo = cursor2.getString(2)
                versiculoObtenido.texto = cursor2.getString(3)
                versiculoObtenido.match = cursor2.getString(3)

                listResults.add(count, versiculoObtenido)

                count++
            }

            cursor2.close()

        }

        return listResults

    }

    /**
     * For example, query amor becomes "*amor*" in double quotes. The same wrapped string is passed
     * to obtenerResults, so the per-book hits use the exact expression that found the book. Double
     * quotes in the query are dropped, as a phrase in a full-text expression cannot hold them.
     */
    fun obtenerResultsHeaders(query: String): List<Libro>{ //Libros que tiene al menos un versiculo matching

        val columns1 = arrayOf("DISTINCT ID_LIBRO")
        var queryResult = "\"*${query.replace("\"", "")}*\""
        val selection1 = "FTS4_VERSICULOS MATCH ?"
        val selectionArgs1 = arrayOf(queryResult)
        // Distinct book ids with at least one full-text hit. For each one, getLibro loads the book
        // and obtenerResults fetches up to 20 hits, so the work grows with the number of matching
        // books.
        val cursor1 = dbConn.query("FTS4_VERSICULOS", columns1, selection1, selectionArgs1, null, null, null, null)


        val listResults: MutableList<Libro> = arrayListOf()

        var count = 0

        while (cursor1.moveToNext()) {

            // count equals the list size, so each book is appended and then reached again at the
            // same index to attach its hits.
            listResults.add(count, getLibro(cursor1.getString(0)))
            listResults[count].versiculosMatching = obtenerResults(cursor1.getString(0), queryResult)

            count++

        }

        cursor1.close()

        return listResults

    }


    /**
     * Merges three abbreviation lookups: books, chapters and verses whose ABREVIATURA equals
     * query. count restarts at 0 for each pass, so later passes insert at the front. For example,
     * book hits [L1, L2] become [C1, C2, L1, L2] after chapter hits C1 and C2, then [V1, C1, C2,
     * L1, L2] after verse hit V1. A book matched at more than one level appears once per level, as
     * separate Libro objects.
     */
    fun obtenerResultsHeadersAbreviado(query: String): List<Libro>{  //Libros que tiene al menos un versiculo con abreviatura matching

        val columns = arrayOf("ID_LIBRO")
        val selection = "abreviatura = ?"
        val selectionArgs = arrayOf(query)
        val cursor = dbConn.query("TBL_LIBROS", columns, selection, selectionArgs, null, null, null, null)


        val listResults: MutableList<Libro> = arrayListOf()
        var count: Int

        count = 0

        while (cursor.moveToNext()) {

             listResults.add(count, getLibro(cursor.getString(0)))
            // Reads listResults[count] right after inserting at count, so it addresses the book
            // just added even while earlier entries shift right.
            listResults[count].versiculosMatching = obtenerResultsAbreviado(cursor.getString(0), query, TYPE_LIBRO)

            count++

        }

        cursor.close()




        // DISTINCT, because several chapters of one book may share the abbreviation; each book
        // then gets all its matching chapters in a single call.
        val columns1 = arrayOf("DISTINCT ID_LIBRO")
        val selection1 = "abreviatura = ?"
        val selectionArgs1 = arrayOf(query)
        val cursor1 = dbConn.query("TBL_CAPITULOS", columns1, selection1, selectionArgs1, null, null, null, null)

        count = 0

        while (cursor1.moveToNext()) {

             listResults.add(count, getLibro(cursor1.getString(0)))
            listResults[count].versiculosMatching = obtenerResultsAbreviado(cursor1.getString(0), query, TYPE_CAPITULO)

            count++

        }

        cursor1.close()




        // DISTINCT for the same reason as the chapter pass: one book may hold many verses with
        // this abbreviation.
        val columns2 = arrayOf("DISTINCT ID_LIBRO")
        val selection2 = "abreviatura = ?"
        val selectionArgs2 = arrayOf(query)
        val cursor2 = dbConn.query("TBL_VERSICULOS", columns2, selection2, selectionArgs2, null, null, null, null)


        count = 0

        while (cursor2.moveToNext()) {

             listResults.add(count, getLibro(cursor2.getString(0)))
            listResults[count].versiculosMatching = obtenerResultsAbreviado(cursor2.getString(0), query, TYPE_VERSICULO)

            count++

        }

        cursor2.close()

        return listResults

    }


    /**
     * Loads one book by id. An unknown id yields a Libro with default fields rather than an error.
     * Several methods call it once per result row, so each such row costs one extra query.
     */
    private fun getLibro(idLibro: String): Libro{

        val columns = arrayOf("ID_LIBRO", "LIBRO", "ABREVIATURA", "TESTAMENTO", "CATEGORIA", "CAPITULOS")
        val selection: String = "id_libro = ?"
        val selectionArgs = arrayOf(idLibro)
        val cursor = dbConn.query("TBL_LIBROS", columns, selection, selectionArgs, null, null, null)

        val libro = Libro()

        if (cursor.moveToFirst()) {

            libro.idLibro = cursor.getString(0)
            libro.libro = cursor.getString(1)
            libro.abrev = cursor.getString(2)
            libro.testamento = cursor.getString(3)
            libro.categoria = ""
            libro.capitulos = cursor.getString(5)
        }

        cursor.close()

        return libro

    }


    //------         GUARDAR   FAVORITOS   -------

    fun setFavoritos (versiculosObtenidos: Array<Versiculo>, onOff: Boolean) {

        // Only verses flagged selected are written. Each one receives the same values: 1 when
        // onOff is true, 0 otherwise.
        val values = ContentValues()

        if (onOff){
            values.put("favorito", 1)
        }else{
            values.put("favorito", 0)
        }

        for (i in versiculosObtenidos.indices) {

            if (versiculosObtenidos[i].selected) {

                val idLibro = versiculosObtenidos[i].idLibro
                val capitulo = versiculosObtenidos[i].capitulo
                val versiculo = versiculosObtenidos[i].versiculo

                val selection = "ID_LIBRO = ? AND CAPITULO = ? AND VERSICULO = ?"
                val selectionArgs = arrayOf(idLibro, capitulo, versiculo)

                // Each verse is updated in its own transaction. The finally block always ends it,
                // and if update throws before setTransactionSuccessful, that verse's change is
                // rolled back.
                dbConn.beginTransaction()

                try {

                    dbConn.update("tbl_versiculos", values, selection, selectionArgs)
                    dbConn.setTransactionSuccessful()

                } finally {

                    dbConn.endTransaction()

                }
            }
        }
    }

    /**
     * Stamps the chapter's LAST_ACCESS with datetime(), the current UTC time. obtenerHistory reads
     * it back and converts it to local time.
     */
    fun setHistory (idLibro: String, capitulo: String) {

        dbConn.beginTransaction()

        try {

            val sqlStatement = "UPDATE TBL_CAPITULOS " +
                    " SET LAST_ACCESS = datetime() " +
                    " WHERE ID_LIBRO = ? AND CAPITULO = ?"

            val bindArgs = arrayOf<Any>(idLibro, capitulo)

            dbConn.execSQL(sqlStatement, bindArgs)

            dbConn.setTransactionSuccessful()

        } finally {

            dbConn.endTransaction()

        }

    }

    //------         OBTENER   FAVORITOS   -------

    fun obtenerFavoritesHeaders(): List<Libro>{ //Libros que tienen versiculos favoritos


        // Books with at least one verse where FAVORITO is 1. Each book gets its favourites from
        // obtenerFavoritos.
        val columns1 = arrayOf("DISTINCT ID_LIBRO")
        val selection1 = "FAVORITO = 1"
        val cursor1 = dbConn.query("TBL_VERSICULOS", columns1, selection1, null, null, null, null, null)

        val listResults: MutableList<Libro> = arrayListOf()

        var count = 0

        while (cursor1.moveToNext()) {

            listResults.add(count, getLibro(cursor1.getString(0)))
            listResults[count].versiculosMatching = obtenerFavoritos(cursor1.getString(0))

            count++

        }

        cursor1.close()

        return listResults

    }

    /**
     * Returns up to 20 favourite verses of one book, ordered by chapter and verse. match copies
     * the full text, so these fill the same fields a search hit does.
     */
    private fun obtenerFavoritos(idLibro: String): List<Versiculo>{ //estos son los versiculos favoritos dentro del Libro

        val columns = arrayOf("ID_LIBRO", "CAPITULO", "VERSICULO", "TEXTO")
        val selection = "FAVORITO = 1 AND ID_LIBRO = CAST (? AS INTEGER)"
        val selectionArgs = arrayOf(idLibro)
        val cursor = dbConn.query("TBL_VERSICULOS", columns, selection, selectionArgs, null, null, "CAPITULO, VERSICULO", "20")

        val listResults: MutableList<Versiculo> = arrayListOf()

        var count = 0

        while(cursor.moveToNext()){

            val versiculoObtenido = Versiculo()

            versiculoObtenido.libro = getLibro(cursor.getString(0))
            versiculoObtenido.capitulo = cursor.getString(1)
            versiculoObtenido.versiculo = cursor.getString(2)
            versiculoObtenido.texto = cursor.getString(3)
            versiculoObtenido.match = cursor.getString(3)

            listResults.add(count, versiculoObtenido)

            count++

        }


        cursor.close()

        return listResults

    }

    //------         OBTENER  HISTORY-------

    fun obtenerHistory (dateGroup: String, dateGroups: ArrayList<String>): List<Capitulo>{

        // Create the VIEW
        dbConn.execSQL("DROP VIEW IF EXISTS VW_CAPITULOS_HISTORY")

        // The view keeps only chapters that have a LAST_ACCESS. It compares the stored UTC text
        // with dates, and DATE_GROUP takes the first branch that holds: 1 since today's start, 2
        // since yesterday's start, 3 since seven days back, 4 since the month began, 5 within a
        // month, 6 older. For example, a chapter read three days ago gets 3 even if it falls in
        // the current month. TIMING shows local HH:MM from yesterday's start onward, day/month
        // otherwise within this year, and day/month/year before that.
        dbConn.execSQL("""CREATE VIEW VW_CAPITULOS_HISTORY (
            ID_LIBRO,
            CAPITULO,
            LAST_ACCESS,
            DATE_GROUP,
            TIMING
        )
        AS
        SELECT id_libro, capitulo, datetime(LAST_ACCESS, 'localtime') LAST_ACCESS_LOCALTIME,
    CASE 
        WHEN LAST_ACCESS > date() THEN 1
        WHEN LAST_ACCESS > date('now','-1 day') THEN 2
        WHEN LAST_ACCESS > date('now','-7 day') THEN 3
        WHEN LAST_ACCESS > date('now','start of month') THEN 4
        WHEN LAST_ACCESS > date('now','-1 month') THEN 5
        ELSE 6
    END DATE_GROUP,
    CASE 
        WHEN LAST_ACCESS > date('now','-1 day') THEN STRFTIME('%H:%M', LAST_ACCESS, 'localtime')
        WHEN LAST_ACCESS > date('now','-7 day') THEN STRFTIME('%d/%m', LAST_ACCESS, 'localtime')
        WHEN LAST_ACCESS > date('now','start of year') THEN STRFTIME('%d/%m', LAST_ACCESS, 'localtime')
        ELSE STRFTIME('%d/%m/%Y', LAST_ACCESS, 'localtime')
    END TIMING
 FROM tbl_capitulos
 WHERE LAST_ACCESS IS NOT NULL
 ORDER BY LAST_ACCESS DESC""")

        // Extract Data from the view

        val dateGroupInt = dateGroups.indexOf(dateGroup)

        // dateGroup's position in dateGroups is used as the DATE_GROUP number, so index 1 must
        // name group 1, and so on. A name missing from the list gives -1, and index 0 matches no
        // group; both return an empty list. The join adds verse 1 of each chapter as a preview,
        // and at most 50 rows are returned.
        val columns = arrayOf("v.ID_LIBRO", "v.CAPITULO", "v.TIMING", "v.DATE_GROUP", "t.TEXTO")
        val selection = "v.ID_LIBRO = t.ID_LIBRO AND v.CAPITULO = t.CAPITULO AND t.VERSICULO = 1 AND v.DATE_GROUP = CAST (? AS INTEGER)"
        val selectionArgs = arrayOf(dateGroupInt.toString())
        val cursor = dbConn.query("VW_CAPITULOS_HISTORY v, TBL_VERSICULOS t", columns, selection, selectionArgs, null, null, null, "50")

        val listResults: MutableList<Capitulo> = arrayListOf()

        var count = 0

        while(cursor.moveToNext()){

            val capituloObtenido = Capitulo()

            capituloObtenido.libro = getLibro(cursor.getString(0))
            capituloObtenido.capitulo = cursor.getString(1)
            capituloObtenido.timing = cursor.getString(2)
            capituloObtenido.dateGroup = cursor.getString(3)
            capituloObtenido.versiculo1 = cursor.getString(4)

            listResults.add(count, capituloObtenido)

            count++

        }

        cursor.close()

        return listResults

    }


    //------         VACIAR HISTORY-------

    fun vaciarHistorial(){

        // Clearing LAST_ACCESS removes these chapters from the history view, whose WHERE skips
        // NULL. All rows are cleared in one transaction.
        val values = ContentValues()

        values.putNull("LAST_ACCESS")

        dbConn.beginTransaction()

        try {

            dbConn.update("TBL_CAPITULOS", values,"LAST_ACCESS IS NOT NULL", null)
            dbConn.setTransactionSuccessful()

        } finally {

            dbConn.endTransaction()

        }

    }

    //------         VACIAR FAVORITES-------

    fun vaciarFavorites(){

        // FAVORITO becomes NULL rather than 0. The favourites queries test FAVORITO = 1, so these
        // rows drop out of them.
        val values = ContentValues()

        values.putNull("FAVORITO")

        dbConn.beginTransaction()

        try {

            dbConn.update("TBL_VERSICULOS", values,"FAVORITO = 1", null)
            dbConn.setTransactionSuccessful()

        } finally {

            dbConn.endTransaction()

        }

    }

    //------         OBTENER VERSICULO AL AZAR-------

    fun getVersiculoDiario(): Versiculo{

        // ORDER BY RANDOM() with a limit of 1 picks one verse at random on each call. If the table
        // is empty, a default Versiculo is returned. This is the only method that also reads the
        // verse's ABREVIATURA.
        val columns = arrayOf("ID_LIBRO", "CAPITULO", "VERSICULO", "TEXTO", "ABREVIATURA")
        val cursor = dbConn.query("TBL_VERSICULOS", columns, null, null, null, null, "RANDOM ()", "1")

        var versiculoDiario = Versiculo()

        if(cursor.moveToFirst()){

            versiculoDiario.libro = getLibro(cursor.getString(0))
            versiculoDiario.capitulo = cursor.getString(1)
            versiculoDiario.versiculo = cursor.getString(2)
            versiculoDiario.texto = cursor.getString(3)
            versiculoDiario.match = cursor.getString(3)
            versiculoDiario.abreviatura = cursor.getString(4)
        }

        cursor.close()

        return versiculoDiario
    }

    fun verJoel(){


        val query = "select * from tbl_libros where id_libro = 36"
        val cursor = dbConn.rawQuery(query, null)

        cursor.moveToFirst()

        // make sure to close the cursor
        cursor.close()

    }

}
