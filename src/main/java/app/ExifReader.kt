package app

import android.media.ExifInterface
import java.io.File

/**
 * EXIF data of a photo file.
 */
class ExifReader(path: String) : ExifInterface(path) {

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
