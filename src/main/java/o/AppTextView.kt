package o

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's plain text view: a text view in the app theme's primary text colour.
 */
open class AppTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        setTextColor(ThemeColors.current.textPrimary)
    }
}
