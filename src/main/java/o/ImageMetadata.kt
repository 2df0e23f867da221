package o

import android.media.ExifInterface
import java.io.File

/** EXIF tags of a photo (time, place, camera), read from one file and written onto another. */
object ImageMetadata {

    private val TAGS = arrayOf(
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
        ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
    )

    fun load(file: File): Map<String, String>? = try {
        val exif = ExifInterface(file.absolutePath)
        TAGS.mapNotNull { tag -> exif.getAttribute(tag)?.let { tag to it } }.toMap()
    } catch (e: Exception) {
        null
    }

    fun save(file: File, info: Map<String, String>) {
        try {
            val exif = ExifInterface(file.absolutePath)
            info.forEach { (tag, value) -> exif.setAttribute(tag, value) }
            exif.saveAttributes()
        } catch (e: Exception) {
            app.Logger4.e(e, "ImageMetadata", "save($file)")
        }
    }
}
