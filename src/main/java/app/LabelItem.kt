package app

import android.graphics.Bitmap
import com.dradenia.android.library.core.R

/**
 * Source data of a label shown by [LabelItemHolder]: its title, text and background colours, the
 * minimum width of its row (0 keeps the layout's own width), an optional icon given as a resource
 * (0 for none) or a bitmap, and the icon of its action button ([R.drawable.var_empty] for none).
 */
class LabelItem(
    private val title: CharSequence,
    private val textColor: Int,
    private val backgroundColor: Int,
    private val minWidth: Int = 0,
    private val iconRes: Int = 0,
    private val iconBitmap: Bitmap? = null,
    private val actionIconRes: Int = R.drawable.var_empty
) {

    fun getTitle(): CharSequence = title

    fun getTextColor(): Int = textColor

    fun getBackgroundColor(): Int = backgroundColor

    fun getMinWidth(): Int = minWidth

    fun getIconRes(): Int = iconRes

    fun getIconBitmap(): Bitmap? = iconBitmap

    fun getActionIconRes(): Int = actionIconRes
}
