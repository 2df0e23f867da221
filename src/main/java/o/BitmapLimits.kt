package o

/** Limits of the bitmaps the app draws. */
object BitmapLimits {

    /**
     * Largest bitmap, in bytes, that a Canvas of the system draws (100 MB; a larger one throws
     * "Canvas: trying to draw too large bitmap").
     */
    val maxSize: Int = 100 * 1024 * 1024
}
