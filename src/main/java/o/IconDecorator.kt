package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** Puts an icon on a round background of the configured icon size. */
object IconDecorator {

    /**
     * [bitmap] centred on a disc of [backgroundColor], the disc as large as the icon size of [config]
     * (or the image, when that is larger).
     */
    fun decorate(bitmap: Bitmap, config: IconConfig, backgroundColor: Int): Bitmap {
        val size = maxOf(config.getSize(), bitmap.width, bitmap.height)
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = backgroundColor
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, null)
        return result
    }
}
