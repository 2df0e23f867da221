package o

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A titled separator between groups of a list (see [DragButtonPanel]).
 */
class SeparatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        setTypeface(typeface, Typeface.BOLD)
    }

    companion object {

        /**
         * Add a separator titled [title] to the end of [container]; [spaceAbove] leaves room
         * above it (false for the first one).
         */
        @JvmStatic
        fun addTo(context: Context, title: CharSequence?, container: LinearLayout, spaceAbove: Boolean): SeparatorView {
            val view = SeparatorView(context)
            view.text = title
            val padding = ResourceHelper.getDimension(com.dradenia.locus.core.R.dimen.component_padding_half)
            view.setPadding(padding * 2, if (spaceAbove) padding * 2 else 0, padding * 2, padding)
            container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            return view
        }
    }
}
