/*
 * Keeps an InsetsHolder in step with window insets, whether they arrive in one dispatch or through
 * an inset animation. onPrepare marks an animation as pending and running, and while it runs,
 * onApplyWindowInsets only stores the insets. onProgress passes each animated frame to the holder,
 * and onEnd replays the stored insets once it is over. On API 30, a posted run() settles a pending
 * animation if onStart has not cleared it first. Insets are consumed whenever the holder reports
 * itself visible.
 */
package app

import android.os.Build
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The dispatch mode is fixed at construction. It is STOP if the holder is visible then, which
 * keeps child views from seeing the animation; otherwise it is CONTINUE_ON_SUBTREE.
 */
internal class InsetsAnimationListener(private val callback: InsetsHolder) :
    WindowInsetsAnimationCompat.Callback(if (callback.isVisible()) WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP else WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE), Runnable, OnApplyWindowInsetsListener,
    View.OnAttachStateChangeListener {

    /**
     * Set from onPrepare until onEnd or run(); while set, onApplyWindowInsets does not hide or
     * update.
     */
    private var finished: Boolean = false
    /**
     * Most recent insets from onApplyWindowInsets, replayed by onEnd or run() and then cleared.
     */
    private var lastInsets: WindowInsetsCompat? = null
    private var pending: Boolean = false

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        pending = true
        finished = true
        super.onPrepare(animation)
    }

    override fun onStart(animation: WindowInsetsAnimationCompat,
            bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        pending = false
        return super.onStart(animation, bounds)
    }

    override fun onProgress(insets: WindowInsetsCompat,
            runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        callback.update(insets)
        return if (callback.isVisible()) WindowInsetsCompat.CONSUMED else insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        pending = false
        finished = false
        val savedInsets = lastInsets
        // A zero-duration animation, or one with no insets captured, leaves the holder untouched.
        // The stored insets are still dropped.
        if (animation.durationMillis != 0L && savedInsets != null) {
            callback.hide(savedInsets)
            callback.record(savedInsets)
            callback.update(savedInsets)
        }
        lastInsets = null
        super.onEnd(animation)
    }

    override fun onApplyWindowInsets(v: View, originalInsets: WindowInsetsCompat): WindowInsetsCompat {
        lastInsets = originalInsets
        callback.record(originalInsets)

        if (pending) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                // A runnable is posted only on API 30; on other versions, a pending animation
                // waits for onStart or onEnd.
                v.post(this)
            }
        } else if (!finished) {
            callback.hide(originalInsets)
            callback.update(originalInsets)
        }

        return if (callback.isVisible()) WindowInsetsCompat.CONSUMED else originalInsets
    }

    override fun run() {
        if (pending) {
            pending = false
            finished = false
            val savedInsets = lastInsets
            if (savedInsets != null) {
                callback.hide(savedInsets)
                callback.update(savedInsets)
                lastInsets = null
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // Requesting insets on attach makes onApplyWindowInsets run with the current insets.
        v.requestApplyInsets()
    }

    override fun onViewDetachedFromWindow(v: View) {
        // No-op
    }
}
