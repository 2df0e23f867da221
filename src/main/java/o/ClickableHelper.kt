package o

import android.util.TypedValue
import android.view.View

/** Makes views react to touch: clickable, focusable and with the theme's ripple background. */
object ClickableHelper {

    fun makeClickable(view: View) {
        view.isClickable = true
        view.isFocusable = true
        if (view.background == null) {
            val value = TypedValue()
            if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    && value.resourceId != 0) {
                view.setBackgroundResource(value.resourceId)
            }
        }
    }
}
