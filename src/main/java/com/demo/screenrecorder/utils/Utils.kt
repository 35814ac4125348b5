package com.demo.screenrecorder.utils

import android.app.ActivityManager
import android.content.Context
import java.util.Locale

/** The recorder's settings and formatting. */
object Utils {

    fun getFps(): Int = 30

    fun getBitRate(): Int = 6 * 1024 * 1024

    /** Whether the microphone is recorded with the screen. */
    fun getMicrophone(): Boolean = true

    /** Seconds as mm:ss, or hh:mm:ss from an hour on. */
    fun secToTime(sec: Int): String {
        val hours = sec / 3600
        val minutes = sec % 3600 / 60
        val seconds = sec % 60
        return if (hours > 0) String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /** Whether this app's process is the one in front. */
    fun isForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }
}
