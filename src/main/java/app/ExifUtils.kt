package app

/**
 * EXIF and orientation utilities used by [ExifTransformer].
 */
object ExifUtils
{
    /** MIME types that carry EXIF data embedded in the file container. */
    private val EXIF_MIME_TYPES = setOf(
        "image/jpeg",
        "image/webp",
        "image/heic",
        "image/heif"
    )

    /**
     * Returns `true` if [info] represents an orientation that requires swapping
     * the output bitmap's width and height (i.e. a 90° or 270° rotation).
     */
    fun isQuarterTurn(info: ExifInfo): Boolean =
        info.rotation == 90 || info.rotation == 270

    /**
     * Returns `true` if [info] carries a positive rotation that needs to be applied.
     */
    fun hasRotation(info: ExifInfo): Boolean = info.rotation > 0

    /**
     * Returns `true` if orientation should be applied to an image with the given
     * [mimeType] under the given [policy].
     *
     * | Policy                 | Result                                          |
     * |------------------------|-------------------------------------------------|
     * | [RESPECT_ALL]          | Always `true`.                                  |
     * | [RESPECT_PERFORMANCE]  | `true` only for formats with embedded EXIF.     |
     * | [IGNORE]               | Always `false`.                                 |
     */
    fun shouldApplyOrientation(policy: OrientationPolicy, mimeType: String?): Boolean = when (policy)
    {
        // RESPECT_ALL ignores the MIME type entirely, including null.
        OrientationPolicy.RESPECT_ALL -> true
        // A null or unlisted type skips orientation. Matching is exact and case-sensitive, so
        // "image/JPEG" does not match.
        OrientationPolicy.RESPECT_PERFORMANCE -> mimeType != null && mimeType in EXIF_MIME_TYPES
        // IGNORE returns false even for EXIF-bearing formats.
        OrientationPolicy.IGNORE -> false
    }
}
