package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BitmapShadow {

	/**
	 * Applies a shadow effect to a bitmap, by drawing a blurred, darkened copy offset below the passed in bitmap. It then
	 * renders the passed in one on top to make it look 'normal'
	 */
	fun applyShadow(bitmap: Bitmap, offset: Float): Bitmap {
		// The result keeps the source size, so any shadow shifted past the bottom edge is cut off.
		val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(result)
		val shadowCanvas = Paint()
		//Force everything into black
		val intermediateColor = PaintStyles.withAlpha(-0x1000000, 100)

		// SRC_IN keeps the bitmap's shape but paints every covered pixel in the shadow color.
		shadowCanvas.colorFilter = PorterDuffColorFilter(intermediateColor, PorterDuff.Mode.SRC_IN)
		// Save and restore limit the offset to the shadow, so the original is later drawn
		// unshifted.
		canvas.save()
		//Offset it so it'll be more of a shadow and less of an outline
		canvas.translate(0f, offset)
		canvas.drawBitmap(bitmap, 0f, 0f, shadowCanvas)
		canvas.restore()

		//Blur it out a bit
		blurInPlace(result, offset)

		//Draw original on top
		canvas.drawBitmap(bitmap, 0f, 0f, PaintStyles.bitmapPaint())
		return result
	}

	/**
	 * Runs before the original is drawn, so only the shadow is blurred. The offset doubles as the
	 * radius, which ScriptIntrinsicBlur accepts only above 0 and up to 25.
	 */
	private fun blurInPlace(bitmap: Bitmap, radius: Float) {
		val renderScript = RenderScript.create(AppContext.context)

		val blurIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
		val inAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1)
		val outAllocation = Allocation.createTyped(renderScript, inAllocation.type)
		blurIntrinsic.setRadius(radius)
		blurIntrinsic.setInput(inAllocation)
		blurIntrinsic.forEach(outAllocation)
		// The blurred pixels are written back into the same bitmap.
		outAllocation.copyTo(bitmap)
		// Cleanup failures are ignored because the blur has already been copied back.
		try {
			blurIntrinsic.destroy()
			inAllocation.destroy()
			outAllocation.destroy()
			renderScript.destroy()
		} catch (ex: Exception) {
		}
	}

}
