package com.dradenia.android.library.core.gui.activities

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import common.KeyboardVisibilityListener
import o.ActivityViewUtils

/**
 * Class which helps with detection of keyboard actions.
 */
class ActivityKeyboardImpl : KeyboardVisibilityListener, DefaultLifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Last reported state. Callbacks fire only when a layout pass flips it, so repeated layouts
     * don't repeat notifications.
     */
    private var keyboardVisible: Boolean = false

    /**
     * Set by register(). Layout or destroy callbacks before that throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Callback for event when keyboard is shown / hidden
     *
     * @param isShown   if keyboard is currently visible
     */
    override fun onKeyboardVisibilityChanged(isShown: Boolean) {
        // Forwards to the KeyboardVisibilityListener default implementation.
        super.onKeyboardVisibilityChanged(isShown)
    }

    /**
     * Initialize keyboard observer for given activity.
     */
    fun register(activity: ComponentActivity) {
        // init objects
        this.activity = activity
        // Lifecycle registration is what lets onDestroy remove the layout listener added below.
        activity.lifecycle.addObserver(this as LifecycleObserver)

        // register change observer
        ActivityViewUtils.getContentView(activity as Activity)
            .viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    // unregister layout observer once the owner is destroyed
    override fun onDestroy(owner: LifecycleOwner) {
        // Removal must target the same content view the listener was added to in register().
        ActivityViewUtils.getContentView(activity as Activity)
            .viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    fun isKeyboardVisible(): Boolean {
        return keyboardVisible
    }

    override fun onGlobalLayout() {
        val r = Rect()
        ActivityViewUtils.getContentView(activity as Activity).getWindowVisibleDisplayFrame(r)
        val screenHeight = ActivityViewUtils.getContentView(activity as Activity).rootView.height

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - r.bottom

        // 0.15 ratio is perhaps enough to determine keypad height.
        val keyboardVisible = keypadHeight > screenHeight * 0.15

        // Example: root height 2000 and visible bottom 1200 give 800 > 300, so shown. Bottom 1900
        // gives 100, which counts as hidden.
        if (keyboardVisible) {
            // store status
            if (!this.keyboardVisible) {
                this.keyboardVisible = true
                onKeyboardVisibilityChanged(true)
            }
        } else {
            // store status
            if (this.keyboardVisible) {
                this.keyboardVisible = false
                onKeyboardVisibilityChanged(false)
            }
        }
    }

    // LIFECYCLE METHODS

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }
}
