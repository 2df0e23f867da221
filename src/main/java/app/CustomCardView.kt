package app

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * Card container of the app's panels (the hint card of [ColoredHintView]).
 */
open class CustomCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr)
