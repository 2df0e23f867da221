package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF

/**
 * Utility for EXIF-based orientation correction (rotation + mirroring).
 *
 * [OrientationPolicy] selects when the bitmap's rotation and mirror bits are respected.
 *
 * ## Read vs. Apply
 *
 * The class has two distinct concerns that are handled by separate methods:
 *
 * 1. [readExif] – determines *which* EXIF orientation should be applied.
 *    This depends on the policy and the image MIME type.
 *    - [OrientationPolicy.RESPECT_ALL]: EXIF is always read.
 *    - [OrientationPolicy.RESPECT_PERFORMANCE]: EXIF is read for formats that carry embedded EXIF
 *      metadata (`image/jpeg`, `image/webp`, `image/heic`, `image/heif`).
 *    - [OrientationPolicy.IGNORE]: [ExifInfo.EMPTY] is always returned.
 *
 * 2. [applyExif] – transforms the actual pixel data of a decoded bitmap
 *    according to the already-read info.
 *
 */
object ExifTransformer {
    /**
     * One Paint is shared by every draw. Bitmap filtering smooths the resampling done by the
     * rotation.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Reads EXIF info from [source] if [policy] and [mimeType] require it.
     *
     * Returns [ExifInfo.EMPTY] if no EXIF should be applied for the given configuration. The
     * [ExifUtils.shouldApplyOrientation] check is performed before opening a stream.
     */
    fun readExif(mimeType: String?, source: ImageSource, policy: OrientationPolicy): ExifInfo {
        // The policy check runs first, so no stream is opened when orientation would be skipped.
        if (ExifUtils.shouldApplyOrientation(policy, mimeType)) {
            source.open().stream().use { inputStream ->
                val exifReader = ExifReader(SourceInputStream(inputStream))
                // Only the rotation and the flip bit from the reader are kept.
                return ExifInfo(exifReader.rotation, exifReader.flipped)
            }
        }
        return ExifInfo.EMPTY
    }

    /**
     * Transforms [bitmap] pixels to match the orientation described by [info].
     *
     * Uses the centre of [bitmap] as the pivot for scale and rotate
     * matrix transformations.
     *
     * After applying scale or rotation, the resulting matrix is translated so
     * that the bounding-box origin lands exactly at `(0, 0)`.
     *
     * The source [bitmap] is recycled after the transform; callers should not
     * retain references to it.
     */
    fun applyExif(bitmap: Bitmap, info: ExifInfo): Bitmap {
        // Nothing to do without mirroring or rotation
        if (!info.flipped && !ExifUtils.hasRotation(info)) return bitmap

        // Every step is post-concatenated, so the steps apply in call order: mirror, then rotate,
        // then the final translate.
        val matrix = Matrix()

        // Centre of the source bitmap – all rotations are applied around this point.
        val midX = bitmap.width / 2f
        // Example: a 100×60 bitmap pivots around (50, 30).
        val midY = bitmap.height / 2f

        // Horizontal mirror (vertical axis), applied before rotation.
        if (info.flipped) matrix.postScale(-1f, 1f, midX, midY)

        // Clockwise rotation around the image centre.
        if (ExifUtils.hasRotation(info)) matrix.postRotate(info.rotation.toFloat(), midX, midY)

        // Tight-fit correction: shift the matrix so its bounding box starts at (0, 0),
        // eliminating any translation drift introduced by the rotation/scale above.
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // Example: 100×60 rotated 90° about (50, 30) maps to left 20, top -20, right 80, bottom
        // 80. Translating by (-20, 20) gives (0, 0)-(60, 100).
        matrix.mapRect(rectF)
        if (rectF.left != 0f || rectF.top != 0f)
            matrix.postTranslate(-rectF.left, -rectF.top)

        // Swap output dimensions for 90° / 270° rotations.
        val final: Bitmap = if (ExifUtils.isQuarterTurn(info))
            // Quarter turns swap the sides, so 100×60 becomes 60×100. A 180° turn or a pure mirror
            // keeps the size. The source's config is reused.
            Bitmap.createBitmap(bitmap.height, bitmap.width, BitmapUtils.config(bitmap))
        else
            Bitmap.createBitmap(bitmap.width, bitmap.height, BitmapUtils.config(bitmap))

        // Drawing through the matrix onto the new bitmap writes the transformed pixels. The target
        // must already have the swapped size.
        Canvas(final).apply { drawBitmap(bitmap, matrix, paint) }
        // Recycling happens only on this path. An input with no flip and no rotation is returned
        // as is and stays usable.
        bitmap.recycle()
        return final
    }
}
