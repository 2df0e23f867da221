package app

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is made by a [ViewHandler] (written for app/ActionFragment.kt).
 */
abstract class BaseViewFragment : Fragment() {

    /**
     * Makes the fragment's view and hands it the keys pressed while it has the focus.
     */
    abstract class ViewHandler(
        private val inflater: LayoutInflater,
        private val container: ViewGroup?
    ) {

        /** A key [keyCode] was pressed; true when it was handled. */
        abstract fun onKeyPressed(keyCode: Int): Boolean

        /** The fragment's view: a focusable frame that passes its key presses to [onKeyPressed]. */
        fun createView(): View {
            return FrameLayout(container?.context ?: inflater.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                isFocusable = true
                isFocusableInTouchMode = true
                setOnKeyListener { _, keyCode, event ->
                    event.action == KeyEvent.ACTION_DOWN && onKeyPressed(keyCode)
                }
            }
        }
    }
}
