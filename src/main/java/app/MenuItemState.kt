package app

import android.graphics.Bitmap
import com.dradenia.android.library.core.R

class MenuItemState(val id: String) {
    var tag: Any? = null
    var icon: Bitmap? = null
    var flags: Int = 0
    var text: CharSequence = ""
    var textColor: Int = AppColors.colorPrimary()
    var backgroundColor: Int = AppColors.colorSecondary()
    /**
     * The size is fixed at construction, with 64 converted to pixels for the current screen.
     */
    val iconSize: Int = ScreenMetrics.toPx(64f).toInt()
    val iconRes: Int = R.drawable.var_empty
}
