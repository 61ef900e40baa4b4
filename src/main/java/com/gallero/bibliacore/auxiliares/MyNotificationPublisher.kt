/*
 * Posts a notification that arrives ready-built in a broadcast: onReceive makes sure the app's
 * channel exists, then shows the parcelled Notification under the id carried beside it. Both
 * extras are keyed by the package name, so the sender must build its intent with the same keys.
 */
package com.gallero.bibliacore.auxiliares

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.gallero.bibliacore.R

/**
 * Receives the daily alarm set by NotificationUtils and posts the notification it carries.
 */
class MyNotificationPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android 8 a notification is only shown on an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so doing it on
            // every broadcast is harmless.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    context.packageName + ".CHANNEL_ID",
                    context.getString(R.string.lectura_de_hoy),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // A missing id extra falls back to 0, and a later notification with the same id replaces
        // the earlier one.
        notificationManager.notify(
            intent.getIntExtra(context.packageName + ".notification-id", 0),
            intent.getParcelableExtra<Notification>(context.packageName + ".notification")
        )
    }
}
