package com.dradenia.locus.features.mainActivity.components

import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.R
import o.BaseActivity
import o.Geometry
import o.DragToUnlockView
import o.isVisible

/**
 * Component that controls the screen lock overlay.
 */
class MacScreenLock(transform: BaseActivity) : MacBase(transform) {

    // reference to the lock overlay view
    lateinit var lockView: DragToUnlockView
        /**
         * Only findViews assigns the view.
         */
        private set

    /**
     * Initialize internal views and apply initial UI state.
     */
    override fun findViews() {

        // locate lock screen view in layout
        lockView = host.findViewById(R.id.ma_lock_screen)!!

        // ensure overlay starts in unlocked state
        setLocked(false)
    }

    /**
     * Managed views visibility handled by this component.
     */
    override fun views(): Array<View> {
        return arrayOf(lockView)
    }

    /**
     * Persist lock state for activity recreation.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The saved value comes from the overlay's visibility, not from a separate flag.
        outState.putBoolean(STATE_LOCKED, isLocked())
    }

    /**
     * Restore previous lock state.
     */
    override fun onRestoreState(savedState: Bundle) {
        super.onRestoreState(savedState)
        // Restores as unlocked when no state was saved.
        setLocked(savedState.getBoolean(STATE_LOCKED, false))
    }

    /**
     * No geometry contribution needed for overlay view.
     */
    override fun adjustGeometry(geometry: Geometry): Geometry {
        // The overlay adds nothing to the geometry.
        return geometry
    }

    /**
     * Return current lock state based on view visibility.
     */
    fun isLocked(): Boolean {
        // The lock state is read from visibility alone, so anything that changes the overlay's
        // visibility also changes the reported lock.
        return lockView.isVisible()
    }

    /**
     * Set UI lock state and trigger activity update.
     */
    fun setLocked(locked: Boolean) {

        // activate lock mode
        if (locked) {
            // Locking attaches the overlay, fixes the orientation and keeps the screen on.
            lockView.attach(host)
            host.lockOrientation()
            host.setKeepScreenOn(true)

        } else {
            // release lock mode
            lockView.hide(true)
            host.setScreenLocked(false)
        }

        // propagate UI state change
        host.stateUpdater.update()
    }

    /**
     * The state key must stay the same, because restore reads the bundle by this key.
     */
    companion object {
        // state key for persisting lock state
        private const val STATE_LOCKED = "MAC_SCREEN_LOCK_LOCKED"
    }
}
