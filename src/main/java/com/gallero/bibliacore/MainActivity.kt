package com.gallero.bibliacore

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.gallero.bibliacore.modelo.Globals

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments restored by super.onCreate read the database, so it is opened first.
        Globals.DBConnection = abrirBaseDeDatos()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val appBarConfiguration = AppBarConfiguration(
            setOf(R.id.nav_home, R.id.nav_libros, R.id.nav_search, R.id.nav_favorites, R.id.nav_history)
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navController)

        // The verse screen shows the sheet once verses are selected.
        BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottom_sheet_versiculos)).state =
            BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Opens the Bible database, creating it from the script in the assets on the first start; a
     * later start finds user_version set and keeps favourites and history.
     */
    private fun abrirBaseDeDatos(): SQLiteDatabase {
        val db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null)
        if (db.version == 0) {
            val script = assets.open(DB_SCRIPT).bufferedReader().use { it.readText() }
            db.beginTransaction()
            try {
                script.split(";\n").filter { it.isNotBlank() }.forEach { db.execSQL(it) }
                db.version = 1
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        return db
    }

    companion object {
        const val DB_NAME = "biblia.db"
        const val DB_SCRIPT = "biblia.sql"
    }
}
