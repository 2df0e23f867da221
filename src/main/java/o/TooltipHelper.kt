package o

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Small popup by a view: an optional icon beside an HTML text. It closes on a touch outside.
 */
object TooltipHelper {

    @JvmStatic
    fun show(anchor: View, icon: Bitmap?, text: CharSequence) {
        val context = anchor.context
        val padding = ScreenMetrics.dp(8f).toInt()
        val content = TextView(context).apply {
            setPadding(padding, padding, padding, padding)
            this.text = HtmlFormatter.format(text.toString())
            if (icon != null) {
                compoundDrawablePadding = padding
                setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(context.resources, icon), null, null, null)
            }
        }
        PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(ThemeColors.popupBackground()))
            // below the view, or above it where the screen ends
            showAsDropDown(anchor)
        }
    }
}
