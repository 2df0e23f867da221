package com.dradenia.locus.features.mainActivity.components

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.dradenia.locus.core.R
import o.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The screen lock panel as the main screen holds it: its overlay from the panel's layout over the
 * screen, attached to the activity's lifecycle.
 */
@RunWith(RobolectricTestRunner::class)
class PanelScreenLockTest {

    /** Screen with the lock overlay over its content, as the main screen lays it out. */
    class LockHostActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            val root = FrameLayout(this)
            root.addView(View(this))
            View.inflate(this, R.layout.mac_screen_lock, root)
            setContentView(root)
        }
    }

    @Test
    fun lockCoversTheScreenUntilReleased() {
        val activity = Robolectric.buildActivity(LockHostActivity::class.java).setup().get()
        val panel = MacScreenLock(activity)
        panel.attach()
        assertFalse(panel.isLocked())

        panel.setLocked(true)
        assertTrue(panel.isLocked())
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val now = SystemClock.uptimeMillis()
        val touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertTrue(panel.lockView.dispatchTouchEvent(touch))

        val state = Bundle()
        panel.onSaveState(state)
        panel.setLocked(false)
        assertFalse(panel.isLocked())
        assertEquals(View.GONE, panel.lockView.visibility)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)

        panel.onRestoreState(state)
        assertTrue(panel.isLocked())
    }
}
