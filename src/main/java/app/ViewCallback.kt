package app

import android.view.View

/**
 * Told when a view's bounds change, by a [ViewCallbackRegistry].
 */
fun interface ViewCallback {
    fun onChanged(view: View, left: Int, top: Int, right: Int, bottom: Int)
}
