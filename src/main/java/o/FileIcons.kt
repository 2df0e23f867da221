package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Thumbnails of files that show no picture of their own: a plain tile coloured by the file's kind
 * (photo, video, audio, other) with its extension written on it.
 */
object FileIcons {

    private const val SIZE_PX = 96

    fun getBitmap(fileName: String, size: IconSize): Bitmap {
        val bitmap = Bitmap.createBitmap(SIZE_PX, SIZE_PX, Bitmap.Config.ARGB_8888)
        val color = when (Attachment.Type.fromValue(fileName)) {
            Attachment.Type.PHOTO -> Color.rgb(0x3F, 0x8E, 0x4F)
            Attachment.Type.VIDEO -> Color.rgb(0x1E, 0x63, 0xD6)
            Attachment.Type.AUDIO -> Color.rgb(0xC6, 0x5A, 0x1E)
            Attachment.Type.OTHER -> Color.rgb(0x80, 0x80, 0x80)
        }
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        val ext = fileName.substringAfterLast('.', "").take(4).uppercase()
        if (ext.isNotEmpty()) drawText(canvas, ext, SIZE_PX / 4f)
        return bitmap
    }

    /** Copy of [bitmap] with [mark] written across its middle. */
    fun drawOver(bitmap: Bitmap, mark: String): Bitmap {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        drawText(Canvas(copy), mark, copy.height / 2f)
        return copy
    }

    private fun drawText(canvas: Canvas, text: String, textSize: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            this.textSize = textSize
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(text, canvas.width / 2f, canvas.height / 2f + textSize / 3f, paint)
    }
}

/** The bitmap as a drawable shown until an image is loaded. */
fun Bitmap.toPlaceholder(): Drawable = BitmapDrawable(AppContext.get().resources, this)
