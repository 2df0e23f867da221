/*
 * Keeps callbacks in registration order and passes each view bounds change to all of them; a
 * callback registered twice is called twice.
 */
package app

import android.view.View

/**
 * View callback registry.
 */
class ViewCallbackRegistry : ViewCallbackHost {
    private val callbacks = ArrayList<ViewCallback>()

    override fun register(callback: ViewCallback) {
        callbacks.add(callback)
    }

    fun dispatch(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        callbacks.forEach {
            it.onChanged(view, left, top, right, bottom)
        }
    }
}
