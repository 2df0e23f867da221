package o

import android.view.ViewGroup
import android.view.Window

/**
 * Settings of the windows of the app's dialogs.
 */
object WindowUtils {

    /** The dialog window takes the screen's width and the height of its content. */
    @JvmStatic
    fun applyDefaults(window: Window?) {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** The dialog window draws no background of its own. */
    @JvmStatic
    fun makeTransparent(window: Window?) {
        window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }
}
