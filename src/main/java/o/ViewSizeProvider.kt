package o

import android.view.View

/**
 * Gives the size of an image from the size of [view]: with [subtractPadding], the view's padding
 * is taken off, so the size is that of the view's content area.
 */
interface ViewSizeProvider<T : View> {

    /** View whose size is given. */
    val view: T

    /** True to take the view's padding off its size. */
    val subtractPadding: Boolean
}

/**
 * The plain [ViewSizeProvider] of a [view]. Two providers are equal when they hold the same view
 * with the same padding flag.
 */
data class SimpleViewSizeProvider<T : View>(
    override val view: T,
    override val subtractPadding: Boolean,
) : ViewSizeProvider<T>
