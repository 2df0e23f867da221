/*
 * Renders a RotatedImage into a Bitmap. It takes the source size from the image's view box, or
 * else from its width and height, and gets the target size from ContactMap.rotatedSize. The image
 * is then drawn as a picture onto a padded canvas that is rotated about its centre. Non-positive
 * target sizes throw IllegalArgumentException, and a non-zero border width adds a black border.
 */
package app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import kotlin.math.ceil
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Object to "render" rotated [Bitmap] from given [RotatedImage] object.
 */
internal object RotatedBitmapRenderer {

    /**
     * Retrieve appropriate [Bitmap] for [RotatedImage] object.
     */
    fun render(rotatedDrawable: RotatedImage): Bitmap {
        // source size
        val bmpWidth = rotatedDrawable.image().viewBox()?.width()
            ?: rotatedDrawable.image().width()
        val bmpHeight = rotatedDrawable.image().viewBox()?.height()
            ?: rotatedDrawable.image().height()
        // The source size is read above before this resize, so rotatedSize receives the values the
        // image had before this change.
        rotatedDrawable.image().setWidth("100%")
        rotatedDrawable.image().setHeight("100%")

        // compute size for image with rotated drawable
        val rotatedSize = ContactMap.rotatedSize(
            srcWidth = bmpWidth,
            srcHeight = bmpHeight,
            cropRatio = rotatedDrawable.cropRatio(),
            flipType = rotatedDrawable.flipType(),
            rotate = rotatedDrawable.rotate()
        )
        // read width
        val bmpFinalWidth = ceil(rotatedSize[0]).toInt()
        // ceil rounds up, so a computed 99.2 becomes 100 rather than 99.
        val bmpFinalHeight = ceil(rotatedSize[1]).toInt()
        if (bmpFinalWidth <= 0 || bmpFinalHeight <= 0) {
            val msg = "Unable to compute new image Rect"
            val logger = LogCategory.default
            // The warning is formatted and logged only if the default category's minimum priority
            // admits warnings.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "getImage(${rotatedDrawable}), computed width/height ( ${rotatedSize.contentToString()} ) not valid dimensions"
                )
            }
            throw IllegalArgumentException(msg)
        }

        // ensure extended bitmap for transform
        val extendedBitmap = createBitmap(
            (rotatedDrawable.padding() * 2f + bmpFinalWidth).toInt(),
            (rotatedDrawable.padding() * 2f + bmpFinalHeight).toInt()
        )

        // transform image
        extendedBitmap.applyCanvas {
            // The pivot is the centre of the padded bitmap, which is also the centre of the rect
            // drawn below. For example, padding 10 and size 100x50 give a 120x70 bitmap, a pivot
            // of (60,35) and a rect from 10,10 to 110,60.
            rotate(
                rotatedDrawable.angle(),
                width / 2f, height / 2f
            )

            val rotatedImg = rotatedDrawable.image().toPicture()
            drawPicture(
                rotatedImg, RectF(
                    rotatedDrawable.padding(),
                    rotatedDrawable.padding(),
                    rotatedDrawable.padding() + bmpFinalWidth,
                    rotatedDrawable.padding() + bmpFinalHeight
                )
            )
        }

        // include border if needed
        return if (rotatedDrawable.borderWidth() != 0) {
            // A zero border width skips this and returns the padded bitmap as drawn.
            extendedBitmap.withBorder(
                color = Color.BLACK,
                borderWidth = rotatedDrawable.borderWidth()
            )
        } else {
            extendedBitmap
        }
    }
}
