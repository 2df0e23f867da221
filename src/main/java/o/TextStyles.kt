package o

import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** Applies text appearance styles to text views. */
object TextStyles {

    fun apply(view: TextView, @StyleRes style: Int) {
        TextViewCompat.setTextAppearance(view, style)
    }
}
