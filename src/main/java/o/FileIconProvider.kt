package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.dradenia.android.library.core.R
import java.io.File
import java.util.Locale

/**
 * Class used for icon creation for specific file.
 *
 */
object FileIconProvider {

    /**
     * Returns icon bitmap for File depending on it's extension type
     */
    fun forFile(file: File, size: IconSize): Bitmap {
        // check if it's folder
        if (file.isDirectory) {
            // Directories always get the folder icon, whatever their name.
            return IconSource.fromRes(R.drawable.ic_folder).withSize(size).toBitmap()
        }
        return forName(file.name, size)
    }

    /**
     * Generate particular icon for given [filename].
     *
     * @param filename Name of file entry.
     * @param size size of the icon.
     */
    fun forName(filename: String, size: IconSize = IconSize.DEFAULT): Bitmap {

        // create a key that uniquely describes requested icon
        val extension = FileUtils.extension(filename).toUpperCase(Locale.ROOT)
        // Upper-casing with Locale.ROOT keeps keys independent of the device locale. "a.txt" and
        // "b.TXT" at the same size share one key and one bitmap.
        val cacheKey = "${extension}_${size.id}"

        // construct if cache is empty
        return BitmapCache.get(cacheKey) ?: let {

            // prepare base icon to start with
            val bitmap = IconSource.fromRes(R.drawable.ic_file_type_empty).withSize(size).toBitmap()

            // paints to use
            val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            val bitmapPaintText = Paint(Paint.ANTI_ALIAS_FLAG)

            // initial values
            val scaleFactor = size.px / 48f
            // The label is laid out on a 48-unit grid and scaled. With size.px 96 the factor is 2,
            // giving the rectangle (20,44)-(76,76), 56 by 32.
            val labelBounds = RectF(
                scaleFactor * 10f, scaleFactor * 22f,
                scaleFactor * 38f, scaleFactor * (22f + 16f)
            )

            // get label background color
            val labelText = extension
            val labelBg = when {
                // A non-zero app-defined color wins, then the checks apply in this order. An
                // extension matching several checks gets the first match.
                App.instance().fileTypeColor(labelText) != 0 -> App.instance().fileTypeColor(labelText)
                MimeTypes.isType(labelText, MimeTypes.Type.AUDIO) -> ThemeColors.colorAudio()
                MimeTypes.isSupportedFormat(labelText) -> ThemeColors.colorFormat()
                MimeTypes.isType(labelText, MimeTypes.Type.IMAGE) -> ThemeColors.colorHighlight()
                MimeTypes.isType(labelText, MimeTypes.Type.VIDEO) -> ThemeColors.colorVideo()
                else -> ThemeColors.colorSecondary()
            }
            // a slight hack to show '.geojson' as '.json'
            val extShow = when (labelText) {
                "GEOJSON" -> "JSON"
                else -> labelText
            }

            // prepare text paint
            bitmapPaintText.typeface = FontHelper.getTypeface(App.instance())
            bitmapPaintText.textAlign = Paint.Align.CENTER
            val bounds = Rect()
            // Each pass measures the text at the size set by the previous pass and stops once it
            // exceeds 90% of the label width or height. Otherwise the size grows by one, up to 39.
            for (i in 16..39) {
                bitmapPaintText.getTextBounds(extShow, 0, extShow.length, bounds)
                if (bounds.width() > labelBounds.width() * 0.9f ||
                    bounds.height() > labelBounds.height() * 0.9f) {
                    break
                }
                bitmapPaintText.textSize = i.toFloat()
            }

            // apply position of canvas to show text in center of label area and draw it
            Canvas(bitmap).apply {
                bitmapPaint.color = labelBg
                drawRect(labelBounds, bitmapPaint)
                // Ascent is negative, so subtracting half of descent plus ascent centers the
                // glyphs vertically. Center alignment plus the translate centers them
                // horizontally.
                val labelTextPosY = labelBounds.top + labelBounds.height() / 2f -
                        (bitmapPaintText.descent() + bitmapPaintText.ascent()) / 2
                translate(labelBounds.centerX(), labelTextPosY)
                // The text color is chosen to contrast with the label background.
                bitmapPaintText.color = ColorHelper.contrastColor(labelBg)
                drawText(extShow, 0f, 0f, bitmapPaintText)
            }

            // finally put it into memory
            BitmapCache.put(cacheKey, bitmap)
            bitmap
        }
    }

}
