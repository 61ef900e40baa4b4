/*
 * Robolectric tests for the home screen's three buttons. The reminder button opens a 24-hour time
 * picker, and the time picked becomes a daily RTC_WAKEUP alarm; firing that alarm posts a verse
 * notification whose content intent reopens the app at that verse. Rating and sharing are checked
 * on a host without Play Services. Each test launches the app afresh and calls idle() after every
 * click before it reads dialogs, toasts or alarms.
 */
package com.gallero.bibliacore

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.gallero.bibliacore.modelo.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun MainActivity.boton(id: Int) = findViewById<Button>(id)

    @Test
    fun reminderSchedulesADailyAlarmAtThePickedTime() {
        val activity = launchApp().get()
        activity.boton(R.id.bt_notifications).performClick(); idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertTrue(shadowOf(picker).is24HourView)
        picker.updateTime(7, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()

        assertEquals("Lectura diaria a las 07:05", activity.boton(R.id.bt_notifications).text.toString())
        assertEquals("Lectura diaria establecida a las 07:05", ShadowToast.getTextOfLatestToast())
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The trigger time is read back in local time, so picking 07:05 must come back as hour 7,
        // minute 5, whatever the date.
        val hora = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7 to 5, hora[Calendar.HOUR_OF_DAY] to hora[Calendar.MINUTE])
        // The alarm's broadcast must already carry the built Notification under the package-keyed
        // extra that MyNotificationPublisher reads.
        val intent = shadowOf(alarm.operation).savedIntent
        assertTrue(intent.getParcelableExtra<Notification>(activity.packageName + ".notification") != null)

        // A time that has passed today rings tomorrow, not at once.
        val pasada = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        activity.boton(R.id.bt_notifications).performClick(); idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(pasada[Calendar.HOUR_OF_DAY], pasada[Calendar.MINUTE]) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // single() here also shows that the second pick replaced the 07:05 alarm instead of adding
        // another.
        val manana = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().triggerAtTime
        // A time one minute ago, moved to tomorrow, lies just under 24 hours ahead; an alarm left
        // for today would be in the past and fail this range.
        assertTrue(manana - System.currentTimeMillis() in AlarmManager.INTERVAL_HOUR * 23..AlarmManager.INTERVAL_DAY)
    }

    @Test
    fun theAlarmPostsTheDailyVerseWhichOpensAtThatVerse() {
        val activity = launchApp().get()
        // The picker is accepted unchanged, because the time does not matter when the alarm is
        // fired by hand.
        activity.boton(R.id.bt_notifications).performClick(); idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Sending the alarm's PendingIntent directly delivers the broadcast that the alarm would
        // send.
        shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().operation!!.send(); idle()

        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificacion = shadowOf(manager).allNotifications.single()
        assertEquals(activity.packageName + ".CHANNEL_ID", notificacion.channelId)
        assertTrue(manager.getNotificationChannel(notificacion.channelId) != null)
        val titulo = notificacion.extras.getString(Notification.EXTRA_TITLE)!!
        // The title reads "Lectura de hoy:" with no space before the book, then the chapter; the
        // big text is the verse number, a dot and the text, all in quotes.
        val (libro, capitulo) = Regex("Lectura de hoy:(.+) (\\d+)").matchEntire(titulo)!!.destructured
        val (versiculo, texto) = Regex("\"(\\d+)\\.(.+)\"").matchEntire(notificacion.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)!!)!!.destructured
        val args = arrayOf(libro, capitulo, versiculo)
        // The parts taken from the notification must name a real verse row whose TEXTO equals the
        // text shown.
        Globals.DBConnection.rawQuery("SELECT TEXTO FROM TBL_VERSICULOS v, TBL_LIBROS l WHERE v.ID_LIBRO = l.ID_LIBRO AND LIBRO = ? AND CAPITULO = ? AND VERSICULO = ?", args).use {
            assertTrue(it.moveToFirst())
            assertEquals(it.getString(0), texto)
        }

        // Set to another value first, so the last assertion proves that opening the notification
        // wrote the verse number.
        Globals.versiculoSelected = "1"
        val abierta = launchApp(shadowOf(notificacion.contentIntent).savedIntents.last()).get()
        assertEquals(R.id.nav_versiculos, abierta.destination())
        assertEquals("$libro $capitulo", abierta.findViewById<TextView>(R.id.tv_capitulo).text.toString())
        assertEquals(versiculo, Globals.versiculoSelected)
    }

    @Test
    fun withoutPlayServicesRatingOpensNothingAndSharingCarriesNoLink() {
        val activity = launchApp().get()
        // Without Play Services, rating starts no activity at all.
        activity.boton(R.id.bt_calificar_app).performClick(); idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        // The shared intent carries the title string but no EXTRA_TEXT.
        activity.addChooser()
        activity.boton(R.id.bt_share_app).performClick(); idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val envio = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.shareApp_text), envio.getStringExtra(Intent.EXTRA_TITLE))
        assertFalse(envio.hasExtra(Intent.EXTRA_TEXT))
    }
}
