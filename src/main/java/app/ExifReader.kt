package app

import android.media.ExifInterface
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * EXIF data of a photo file.
 */
class ExifReader : ExifInterface {

    constructor(path: String) : super(path)

    /** EXIF data of the photo [file]. */
    constructor(file: File) : super(file)

    /** EXIF data of the photo read from [input]; it can't be saved. */
    constructor(input: InputStream) : super(input)

    /** Latitude and longitude of the photo in degrees, `null` if it holds no position. */
    val latLong: DoubleArray?
        get() {
            val values = FloatArray(2)
            return if (getLatLong(values)) doubleArrayOf(values[0].toDouble(), values[1].toDouble()) else null
        }

    /** Time the photo was taken (its DateTime tag, local time), `null` if it has none. */
    fun takenAt(): Long? = getAttribute(TAG_DATETIME)?.let {
        try {
            SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(it)?.time
        } catch (e: java.text.ParseException) {
            null
        }
    }

    /** Sets the photo's position to [latitude] and [longitude] (degrees, north and east positive). */
    fun setLatLong(latitude: Double, longitude: Double) {
        setAttribute(TAG_GPS_LATITUDE, toRational(latitude))
        setAttribute(TAG_GPS_LATITUDE_REF, if (latitude >= 0) "N" else "S")
        setAttribute(TAG_GPS_LONGITUDE, toRational(longitude))
        setAttribute(TAG_GPS_LONGITUDE_REF, if (longitude >= 0) "E" else "W")
    }

    /** Degrees, minutes and seconds of [degrees] as EXIF rationals, "50/1,5/1,12345/1000". */
    private fun toRational(degrees: Double): String {
        val value = abs(degrees)
        val deg = value.toInt()
        val minutes = (value - deg) * 60
        val min = minutes.toInt()
        val secMillis = Math.round((minutes - min) * 60 * 1000)
        return "$deg/1,$min/1,$secMillis/1000"
    }

    /** Rotation of a photo's image, in degrees clockwise, as its EXIF orientation tells it. */
    class Orientation(val rotation: Float)

    companion object {

        /** Orientation of the photo in [file], null when its EXIF data can't be read. */
        fun readOrientation(file: File): Orientation? = try {
            val value = ExifReader(file.absolutePath)
                    .getAttributeInt(TAG_ORIENTATION, ORIENTATION_NORMAL)
            Orientation(when (value) {
                ORIENTATION_ROTATE_90 -> 90f
                ORIENTATION_ROTATE_180 -> 180f
                ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            })
        } catch (e: Exception) {
            null
        }
    }
}
