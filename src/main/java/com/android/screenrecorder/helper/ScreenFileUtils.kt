package com.android.screenrecorder.helper

import android.media.MediaMetadataRetriever
import android.os.Environment
import com.lanlevio.tools.ToolApp
import com.lanlevio.tools.recorder.helper.MediaBean
import com.demo.screenrecorder.utils.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ScreenFileUtils {

    /** The folder the recordings are written to. */
    val VIDEO_URL: String
        get() = File(ToolApp.toolApp.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record").absolutePath

    /** The recordings in the folder, as a list the caller may sort and change. */
    fun getVideoFile(dir: String): MutableList<MediaBean> {
        val files = File(dir).listFiles { file -> file.isFile && file.name.endsWith(".mp4") } ?: return ArrayList()
        return files.mapTo(ArrayList()) { file ->
            MediaBean(file.absolutePath, file.name, file.lastModified(), getFileLastModifiedTime(file), Utils.secToTime(durationSeconds(file)))
        }
    }

    /** The time of day the file was last changed, as HH:mm. */
    fun getMinite(file: File): String = format("HH:mm", file)

    /** The date and time the file was last changed. */
    fun getFileLastModifiedTime(file: File): String = format("yyyy-MM-dd HH:mm", file)

    private fun format(pattern: String, file: File): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(file.lastModified()))

    private fun durationSeconds(file: File): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L).div(1000).toInt()
        } catch (e: RuntimeException) {
            0
        } finally {
            retriever.release()
        }
    }
}
