package o

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Pager of a screen with tabs (the tab strip is its child in the layout).
 */
class TabPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /** Position of the page shown now. */
    fun getCurrentPosition(): Int = currentItem
}
