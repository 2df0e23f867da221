/*
 * Holds the changeable display state of one menu item, which is keyed by its fixed id.
 */
package app

import android.graphics.Bitmap
import com.dradenia.android.library.core.R
import o.ScreenMetrics
import o.ThemeColors

class MenuItemState(val id: String) {
    var tag: Any? = null
    var icon: Bitmap? = null
    var flags: Int = 0
    var text: CharSequence = ""
    var textColor: Int = ThemeColors.colorPrimary()
    var backgroundColor: Int = ThemeColors.colorSecondary()
    /**
     * 64 dp, converted to pixels once when the item is created.
     */
    val iconSize: Int = ScreenMetrics.dpToPx(64f).toInt()
    val iconRes: Int = R.drawable.var_empty
}
