package common

import android.view.View

/**
 * View implementation of [ViewSizeSource] interface.
 * @param view View instance
 * @param subtractPadding whether [View] padding should be subtracted
 */
class SimpleViewSizeSource<out T : View>(
    private val view: T,
    private val subtractPadding: Boolean
) : ViewSizeSource<T> {

    override fun getTargetView(): T {
        return view
    }

    override fun shouldSubtractPadding(): Boolean {
        return subtractPadding
    }

    /**
     * equals and hashCode use the same two values, so sources with an equal view and the same
     * padding flag act as one map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return (other is SimpleViewSizeSource<*>)
                && getTargetView() == other.getTargetView()
                && shouldSubtractPadding() == other.shouldSubtractPadding()
    }

    override fun hashCode(): Int {
        // multiply by a prime to reduce collisions
        return getTargetView().hashCode() * 31 + shouldSubtractPadding().hashCode()
    }
}
