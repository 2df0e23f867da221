package app

/**
 * The EXIF orientation of a picture: the clockwise [rotation] in degrees (0, 90, 180 or 270) and
 * whether the picture is [flipped] (mirrored on the vertical axis).
 */
data class ExifInfo(val rotation: Int, val flipped: Boolean) {

    companion object {
        /** No rotation and no mirroring: the picture is drawn as stored. */
        @JvmField
        val EMPTY = ExifInfo(0, false)
    }
}
