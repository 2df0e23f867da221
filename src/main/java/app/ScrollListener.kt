package app

import android.view.View

/**
 * Told by an [ObservableScrollView] each time its content scrolls.
 */
abstract class ScrollListener {

    /**
     * [view] scrolled by [dx], [dy] pixels from the scroll position [startX], [startY].
     */
    abstract fun onScrolled(view: View, dx: Int, dy: Int, startX: Int, startY: Int)
}
