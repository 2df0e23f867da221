package o

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views telling that a screen's content can't be shown.
 */
object ErrorViews {

    /** Empty layout for an error message, shown by [show]. */
    @JvmStatic
    fun createErrorLayout(activity: Activity): LinearLayout {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(activity))
        return layout
    }

    /** [layout] (made by [createErrorLayout]) tells [message]. */
    @JvmStatic
    fun show(layout: LinearLayout, message: CharSequence) {
        (layout.getChildAt(0) as TextView).text = message
    }
}
