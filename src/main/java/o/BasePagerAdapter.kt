package o

import androidx.viewpager.widget.PagerAdapter

/**
 * Base of the app's pager adapters whose pages are plain views.
 */
abstract class BasePagerAdapter : PagerAdapter()
