package com.gallero.bibliacore

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as the launcher starts it, or with the given intent. */
fun launchApp(intent: Intent? = null): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val launch = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
