package o

import android.graphics.Bitmap

data class SourceIcon(
    val source: DialogHelper.Source,
    val iconName: String
) {

    /**
     * Only the icon name is used for loading. Returns null when no bitmap results.
     */
    fun loadBitmap(): Bitmap? {
        return IconLoader.loadBitmap(iconName, false)
    }
}
