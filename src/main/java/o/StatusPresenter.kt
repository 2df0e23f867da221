package o

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes

/**
 * Shows the state of a screen's content frame ([frameId]) over it: a progress while loading, or
 * the message of an error; [hide] shows the frame's own content again.
 */
class StatusPresenter(private val activity: Activity, @IdRes private val frameId: Int) {

    private var statusView: View? = null

    /** Show a progress over the frame. */
    fun showLoading() {
        show(ProgressBar(activity))
    }

    /** Show the message of [info] over the frame. */
    fun show(info: ErrorResult) {
        show(TextView(activity).apply {
            text = info.message
            gravity = Gravity.CENTER
        })
    }

    /** Remove the shown state. */
    fun hide() {
        statusView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        statusView = null
    }

    private fun show(view: View) {
        hide()
        val frame = activity.findViewById<ViewGroup>(frameId) ?: return
        frame.addView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        statusView = view
    }
}
