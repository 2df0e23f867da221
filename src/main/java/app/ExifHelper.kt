package app
import o.StringUtils
import o.FileUtils2
import o.DisplayFormatter

import android.media.ExifInterface
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Helpers for reading and writing image metadata.
 */
object ExifHelper {

    /**
     * Read metadata from given file (if they are available).
     * @param file `File` from that metadata is loaded.
     * @return metadata or `null` if metadata are missing or reading failed.
     */
    fun readMetadata(file: File): ImageMetadata? {
        try {
            // check if file exists
            if (!file.exists()) {
                // A missing file gives null without logging.
                return null
            }

            // read metadata
            val exif = ExifReader(file)
            return parseMetadata(exif)
        } catch(e: Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null), "getMetadata($file)")
            }
        }

        return null
    }

    /**
     * Read metadata from given input stream (if they are available).
     * @param inputStream `InputStream` from that metadata is loaded.
     * @return metadata or `null` if metadata are missing or reading failed.
     */
    fun readMetadata(inputStream: InputStream): ImageMetadata? {
        try {
            // load metadata
            val exif = ExifReader(inputStream)
            return parseMetadata(exif)
        } catch(e: Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null), "getMetadata($inputStream)")
            }
        }

        return null
    }

    private fun parseMetadata(exif: ExifReader): ImageMetadata {
        val metadata = ImageMetadata()
        // A missing tag counts as normal orientation. Values not listed below, such as mirrored
        // ones, leave rotation at its default.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_180 -> metadata.rotation = 180F
            ExifInterface.ORIENTATION_ROTATE_90 -> metadata.rotation = 90F
            // A rotation of 270 is stored as -90, the same turn in the other direction.
            ExifInterface.ORIENTATION_ROTATE_270 -> metadata.rotation = -90F
        }

        // load GPS
        exif.latLong?.let {
            // A position of exactly (0, 0) counts as no location. Time is read only with a valid
            // location, and a null date keeps the default.
            if (it.size == 2 && (it[0] != 0.0 || it[1] != 0.0)) {
                metadata.latitude = it[0]
                metadata.longitude = it[1]
                metadata.time = exif.takenAt() ?: metadata.time
            }
        }

        // load altitude
        val alt = exif.getAltitude(0.0)
        // An altitude of exactly 0 cannot be told apart from a missing one, so it is skipped.
        if (alt != 0.0) {
            metadata.altitude = alt
        }

        return metadata
    }

    /**
     * Try to write given metadata into image metadata of the file.
     * @param file file where metadata should be written
     * @param metadata metadata to write
     * @return `true` if metadata were written.
     */
    fun writeMetadata(file: File, metadata: ImageMetadata): Boolean {
        if (!file.exists()) {
            return false
        }
        // PNG files are never written and return false.
        if (StringUtils.areEqual(FileUtils2.extension(file.name), "png")) {
            return false
        }

        try {
            // read current information
            val exif = ExifReader(file.absolutePath)
            var updated = false

            // store time
            if (metadata.time > 0L) {
                exif.setAttribute(
                    ExifInterface.TAG_DATETIME, SimpleDateFormat(
                        "yyyy:MM:dd HH:mm:ss", Locale.getDefault()
                    ).format(Date(metadata.time))
                )
                updated = true
            }

            // store GPS location
            if (metadata.hasLocation()) {
                exif.setLatLong(metadata.latitude, metadata.longitude)
                updated = true
            }

            // store altitude
            if (metadata.hasAltitude()) {
                exif.setAttribute(
                    ExifInterface.TAG_GPS_ALTITUDE,
                    DisplayFormatter.format(metadata.altitude, 2)
                )
                updated = true
            }

            // store changes to file
            if (updated) {
                // Attributes are saved only when at least one was set.
                exif.saveAttributes()
            }

            // True is also returned when nothing needed writing.
            return true
        } catch (e: Exception) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(category, null), "writeMetadata($file, $metadata)")
            }
        }

        return false
    }
}
