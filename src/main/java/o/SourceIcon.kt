/*
 * Pairs an icon's source with its name and loads its bitmap by that name on demand, returning null
 * if none is found.
 */
package o

import android.graphics.Bitmap
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog

data class SourceIcon(
    val source: ChooseIconDialog.IconSource,
    val iconName: String
) {

    fun loadBitmap(): Bitmap? {
        return IconLoader.loadBitmap(iconName)
    }
}
