package com.dradenia.locus.features.mainActivity.components

import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import com.dradenia.locus.core.R
import o.BaseActivity
import o.ComponentEvents
import org.greenrobot.eventbus.EventBus

/**
 * What the main screen components ask of their host activity.
 */

/**
 * Spreads a change of the components' state: the components hear of it over the EventBus and the
 * host rebuilds its menu, to which the components add their items.
 */
class StateUpdater(private val host: BaseActivity) {

    fun update() {
        EventBus.getDefault().post(ComponentEvents.Event())
        host.invalidateOptionsMenu()
    }
}

/**
 * Updater of the host's state after a component changed its views.
 */
val BaseActivity.stateUpdater: StateUpdater
    get() = StateUpdater(this)

/**
 * Keeps the screen in the orientation it has now.
 */
fun BaseActivity.lockOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
}

/**
 * Keeps the screen on while [keepOn] holds.
 */
fun BaseActivity.setKeepScreenOn(keepOn: Boolean) {
    if (keepOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Sets the screen lock: when a lock is released, the lock overlay goes away, the orientation
 * follows the device again and the screen may turn off. Releasing when not locked leaves the
 * orientation and the screen-on state as other settings made them.
 */
fun BaseActivity.setScreenLocked(locked: Boolean) {
    val lockView = findViewById<View>(R.id.ma_lock_screen)
    // the lock view may hide itself before (o.DragToUnlockView.hide): the orientation fixed by the lock tells it too
    val wasLocked = lockView?.visibility == View.VISIBLE || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED
    lockView?.visibility = if (locked) View.VISIBLE else View.GONE
    if (locked) {
        setKeepScreenOn(true)
    } else if (wasLocked) {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        setKeepScreenOn(false)
    }
}

/**
 * True while the host can still show content (not finishing or destroyed).
 */
fun BaseActivity.isAlive(): Boolean = !isFinishing && !isDestroyed
