/*
 * Checks MainActivity's start. The home buttons are visible and the bottom navigation has five
 * items with home selected. A second launch keeps data written in the first, because a database
 * whose version is set is not rebuilt from the script.
 */
package com.gallero.bibliacore

import android.database.DatabaseUtils
import android.view.View
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherIntentShowsHomeButtonsAndBottomNavigation() {
        launchApp().use { controller ->
            val activity = controller.get()
            listOf(R.id.bt_calificar_app, R.id.bt_notifications, R.id.bt_share_app).forEach {
                assertEquals(View.VISIBLE, activity.findViewById<Button>(it).visibility)
            }
            val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
            assertEquals(5, navView.menu.size())
            assertEquals(R.id.nav_home, navView.selectedItemId)
        }
    }

    @Test
    fun aLaterStartKeepsTheDatabase() {
        // Eight favourite verses set in the first launch must still be counted in the second
        // launch.
        launchApp().use { Globals.DBConnection.execSQL("UPDATE TBL_VERSICULOS SET FAVORITO = 1 WHERE ID_LIBRO = 50") }
        launchApp().use {
            DatabaseUtils.longForQuery(Globals.DBConnection, "SELECT COUNT(*) FROM TBL_VERSICULOS WHERE FAVORITO = 1", null)
                .let { assertEquals(8L, it) }
        }
    }
}
