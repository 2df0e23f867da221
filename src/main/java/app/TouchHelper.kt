package app

import android.view.View

/**
 * Touch handling of views.
 */
object TouchHelper {

    /**
     * Reacts to a short and to a long press of a view.
     */
    abstract class PressListener {

        /** The view was pressed shortly. */
        abstract fun onClick()

        /** The view was pressed long. */
        abstract fun onLongClick()

        companion object {

            /** Let [listener] handle the presses of [view]. */
            fun attach(view: View, listener: PressListener) {
                view.setOnClickListener { listener.onClick() }
                view.setOnLongClickListener {
                    listener.onLongClick()
                    true
                }
            }
        }
    }
}
