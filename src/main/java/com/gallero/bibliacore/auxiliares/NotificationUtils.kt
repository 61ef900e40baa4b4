/*
 * Builds a daily-reading notification from the verse returned by
 * AuxDBQueries().getVersiculoDiario() and schedules it with AlarmManager to repeat about once a
 * day. The verse is read once, when the object is constructed. scheduleNotification then builds
 * the notification through getNotification and stores it as an extra in a broadcast Intent to
 * MyNotificationPublisher, so every repetition carries that same content until scheduling runs
 * again. Tapping the notification follows a navigation deep link into nav_versiculos of the given
 * activity.
 */
package com.gallero.bibliacore.auxiliares

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.modelo.Versiculo
import java.util.Calendar

class NotificationUtils(
    val context: Context,
    val activity: FragmentActivity,
) {
    /**
     * Read once at construction, so later changes to the daily verse are not seen by this
     * instance.
     */
    private val versiculoDiario: Versiculo = AuxDBQueries().getVersiculoDiario()

    /*
    Returns the notification to be sent daily
     */
    private fun getNotification(): Notification {
        val builder =
            NotificationCompat.Builder(context, context.packageName + ".CHANNEL_ID")
        builder.setContentTitle(context.getString(R.string.lectura_de_hoy) + ":" + versiculoDiario.libro.libro + " " + versiculoDiario.capitulo)
        builder.setContentText(versiculoDiario.libro.libro)

        builder.setSmallIcon(R.drawable.ic_outline_book_24)
        builder.setAutoCancel(true)
        builder.setChannelId(context.packageName + ".CHANNEL_ID")

        builder.setStyle(
            NotificationCompat.BigTextStyle()
                .bigText(
                    "\"" + versiculoDiario.versiculo + "." + versiculoDiario.texto + "\""
                )
                .setSummaryText(versiculoDiario.abreviatura)
        )

        // These four keys form the argument Bundle handed to the nav_versiculos destination
        // through the deep link below.
        val arguments = Bundle()
        arguments.putString("ID_LIBRO", versiculoDiario.libro.idLibro)
        arguments.putString("LIBRO", versiculoDiario.libro.libro)
        arguments.putString("CAPITULO", versiculoDiario.capitulo)
        arguments.putString("VERSICULO", versiculoDiario.versiculo)

        // The activity must host R.id.nav_host_fragment, otherwise findNavController throws; the
        // resulting PendingIntent opens nav_versiculos with the arguments above.
        val pendingIntent = activity.findNavController(R.id.nav_host_fragment)
            .createDeepLink()
            .setDestination(R.id.nav_versiculos)
            .setArguments(arguments)
            .createPendingIntent()
        builder.setContentIntent(
            pendingIntent
        )

        return builder.build()
    }

    /*
    This method creates de notification and schedule a daily alarm at a specific time
     */
    fun scheduleNotification() {
        // With an empty versiculo nothing is scheduled, and any alarm set earlier stays as it was.
        if (versiculoDiario.versiculo == "") return
        val notifications = Intent(context, MyNotificationPublisher::class.java)
        // Fixed ID for the daily notification
        val notificationId = 1

        // Today's date at Globals.HOUR_OF_DAY:Globals.MINUTE, or tomorrow's once that time has
        // passed; seconds and milliseconds keep their current values.
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        c[Calendar.HOUR_OF_DAY] = Globals.HOUR_OF_DAY
        c[Calendar.MINUTE] = Globals.MINUTE
        // Example: with a setting of 08:00 and the clock at 09:15, the time has already passed, so
        // the trigger moves to 08:00 the next day; at 07:30 it stays today.
        if (c.timeInMillis <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1)

        // Intent for notifications, called by Alarm receiver
        notifications.putExtra(context.packageName + ".notification-id", notificationId)
        notifications.putExtra(
            context.packageName + ".notification",
            getNotification()
        )
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
        // with refreshed extras, and AlarmManager replaces any alarm set for a matching
        // PendingIntent, so rescheduling swaps the alarm instead of adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            notifications,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = activity.getSystemService(
            Context.ALARM_SERVICE
        ) as AlarmManager
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            c.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }
}
