package o

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import app.Logger4
import java.io.File

/**
 * Files picked in the system's pickers (photos, sounds, videos): the picked entries of a result
 * and their copies in the app's cache, from where they are attached.
 */
object MediaPicker {

    /** One picked file. */
    class Entry(private val uri: Uri) {
        fun uri(): Uri = uri
    }

    /** Entries picked: each of a multiple pick (clip data), else the one of the result. */
    @JvmStatic
    fun pickedEntries(data: Intent): List<Entry> {
        val clip = data.clipData
        if (clip != null) {
            return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }.map { Entry(it) }
        }
        return listOfNotNull(data.data).map { Entry(it) }
    }

    /** Copy of the file [uri] in the app's cache under its display name, null when it can't be read. */
    @JvmStatic
    fun copyToCache(context: Context, uri: Uri): File? {
        return try {
            val name = displayName(context, uri)?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                ?: "picked_${System.currentTimeMillis()}"
            val dir = File(context.cacheDir, "picked").apply { mkdirs() }
            val file = File(dir, name)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { i -> file.outputStream().use { o -> i.copyTo(o) } }
            file
        } catch (e: Exception) {
            Logger4.e(e, "copyToCache($uri)")
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.lastPathSegment
        }
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        return uri.lastPathSegment
    }
}
