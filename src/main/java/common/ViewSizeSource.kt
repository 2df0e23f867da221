package common

import android.view.View

/**
 * Takes the size for a load from a view.
 */
interface ViewSizeSource<out T : View> {

    /**
     * The view whose size is taken.
     */
    fun getTargetView(): T

    /**
     * `true` if the view's padding is taken off its size.
     */
    fun shouldSubtractPadding(): Boolean
}
