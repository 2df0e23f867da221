package o

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/** A text led by an icon. */
object IconSpan {

    /** [text] with [bitmap] before it as an inline icon. */
    fun create(bitmap: Bitmap, text: CharSequence): CharSequence {
        val res = ResourceUtils.resources
        val drawable = BitmapDrawable(res, bitmap).apply { setBounds(0, 0, bitmap.width, bitmap.height) }
        val result = SpannableStringBuilder(" ")
        result.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.append("  ").append(text)
        return result
    }

    /** Same as [create]. */
    fun withIcon(bitmap: Bitmap, text: CharSequence): CharSequence = create(bitmap, text)
}
