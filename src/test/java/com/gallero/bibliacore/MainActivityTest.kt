package com.gallero.bibliacore

import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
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
            assertEquals("Lectura diaria a las 21:00", activity.findViewById<Button>(R.id.bt_notifications).text.toString())
            val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
            assertEquals(5, navView.menu.size())
            assertEquals(R.id.nav_home, navView.selectedItemId)
        }
    }
}
