package o

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * Row of tabs of the app's pagers (set up with a pager by setupWithViewPager).
 */
open class TabLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs)
