package com.dradenia.locus.core.initialize

import android.view.MotionEvent
import android.view.View

/**
 * Helper touch listener that always returns 'true' to consume all touch events.
 */
internal object TouchConsumer : View.OnTouchListener {

    /**
     * Returning true stops the view from handling touches, so the user cannot scroll it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // consume all touch events
        return true
    }
}
