/*
 * Draws a fixed bitmap pinned to the bottom-right corner of whatever bounds the drawable is given.
 * Its starting bounds equal the bitmap size, so it fills them exactly until a caller resizes it.
 */
package app

import android.graphics.Canvas
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import o.PaintUtils

public class BitmapCornerDrawable(img: Bitmap) : Drawable() {
    private val bitmap: Bitmap

    init {
        this.bitmap = img
        this.setBounds(0, 0, img.width, img.height)
    }

    override fun draw(canvas: Canvas) {
        val mBitmap = this.bitmap

        // The offset is bounds minus bitmap size. For example, 100x80 bounds with a 40x30 bitmap
        // draw at (60, 50). If the bounds are smaller than the bitmap, the offset goes negative.
        canvas.drawBitmap(
                mBitmap, this.bounds.width().toFloat()
                        - mBitmap.width, this.bounds.height().toFloat()
                - mBitmap.height, PaintUtils.bitmapPaint()
        )
    }

    override fun setAlpha(i: Int) {
        //no alpha support
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return 0
    }
}
