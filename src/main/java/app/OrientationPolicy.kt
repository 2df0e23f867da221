package app

/**
 * When the EXIF orientation of a picture is respected (see [ExifUtils.shouldApplyOrientation]).
 */
enum class OrientationPolicy {
    /** The orientation is never applied. */
    IGNORE,

    /** The orientation is applied only to formats that carry embedded EXIF data. */
    RESPECT_PERFORMANCE,

    /** The orientation is always applied. */
    RESPECT_ALL
}
