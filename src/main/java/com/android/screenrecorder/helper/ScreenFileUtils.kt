package com.android.screenrecorder.helper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ScreenFileUtils {

    /** The time of day the file was last changed, as HH:mm. */
    fun getMinite(file: File): String = format("HH:mm", file)

    /** The date and time the file was last changed. */
    fun getFileLastModifiedTime(file: File): String = format("yyyy-MM-dd HH:mm", file)

    private fun format(pattern: String, file: File): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(file.lastModified()))
}
