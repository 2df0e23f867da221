package com.dradenia.locus.gui.fragments

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.ActivityCallbacks
import o.AppSettings
import o.ResourceUtils
import o.TrackRecLayoutHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * How a back press on the main screen asks to leave (`MainCloseDialog.handleCloseRequest`): with
 * "confirm exit" off and nothing running, the first press only tells to press again and a second
 * within 2.5 s leaves; a running process (track recording) always opens the close dialog, whose
 * buttons then read "Minimize" and "Stop and exit", and minimizing leaves the process running;
 * with nothing running, the dialog's minimize only closes the dialog and clears the closing flag.
 */
@RunWith(RobolectricTestRunner::class)
class CloseRequestRulesTest {

    private val confirmKey = ResourceUtils.getString(R.string.KEY_B_CONFIRM_EXIT)
    private var controller: ActivityController<MainActivityGis>? = null

    private fun start(): MainActivityGis {
        val c = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        controller = c
        return c.get()
    }

    private fun back(main: MainActivityGis) {
        @Suppress("DEPRECATION")
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun closeDialog(main: MainActivityGis): MainCloseDialog? =
            main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as MainCloseDialog?

    @Test
    fun withoutConfirmSecondBackLeaves() {
        AppSettings.putBoolean(confirmKey, false)
        val main = start()

        back(main)
        assertNull(closeDialog(main))
        assertEquals(main.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(MainCloseDialog.getLogTag())
        assertFalse(main.isFinishing)

        back(main)
        assertNull(closeDialog(main))
        assertTrue(MainCloseDialog.getLogTag())
        assertTrue(main.isFinishing)
    }

    @Test
    fun runningRecordingAsksAndMinimizeKeepsIt() {
        // confirm exit off: the running process still makes the back press ask
        AppSettings.putBoolean(confirmKey, false)
        ActivityCallbacks.isRecording = true
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.RECORDING)
        val main = start()

        back(main)
        val fragment = closeDialog(main)
        assertNotNull(fragment)
        val dialog = fragment!!.dialog as CustomDialog
        assertTrue(dialog.isShowing)
        assertTrue(MainCloseDialog.getLogTag())

        // the dialog's timer shows the recording's row and relabels the buttons
        val row = findRow(dialog.window!!.decorView, main.getString(R.string.close_item_track_record))!!
        val end = System.currentTimeMillis() + 15_000
        while (row.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, row.visibility)
        val positive = dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE) as TextView
        val negative = dialog.getButtonBar().getButton(DialogInterface.BUTTON_NEGATIVE) as TextView
        assertEquals(main.getString(R.string.stop_and_exit), positive.text.toString())
        assertEquals(main.getString(R.string.minimize), negative.text.toString())

        negative.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(MainCloseDialog.getLogTag())
        assertTrue(ActivityCallbacks.isRecording)
        assertEquals(TrackRecLayoutHelper.RecState.RECORDING, TrackRecLayoutHelper.state)
        assertFalse(main.isFinishing)
    }

    @Test
    fun nothingRunningMinimizeOnlyCloses() {
        AppSettings.putBoolean(confirmKey, true)
        val main = start()

        back(main)
        val fragment = closeDialog(main)!!
        val dialog = fragment.dialog as CustomDialog
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.exit), (dialog.getButtonBar()
                .getButton(DialogInterface.BUTTON_POSITIVE) as TextView).text.toString())
        assertTrue(MainCloseDialog.getLogTag())

        dialog.getButtonBar().getButton(DialogInterface.BUTTON_NEGATIVE)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNull(closeDialog(main))
        assertFalse(MainCloseDialog.getLogTag())
        assertFalse(main.isFinishing)
    }

    @Test
    fun nothingRunningLabelsTheNegativeButtonCancel() {
        AppSettings.putBoolean(confirmKey, true)
        val main = start()

        back(main)
        val dialog = closeDialog(main)!!.dialog as CustomDialog
        // the dialog's timer relabels the buttons
        val negative = dialog.getButtonBar().getButton(DialogInterface.BUTTON_NEGATIVE) as TextView
        val end = System.currentTimeMillis() + 15_000
        while (negative.text.toString() != main.getString(R.string.cancel) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(main.getString(R.string.cancel), negative.text.toString())
    }

    /** The row of the close dialog whose label is [label]. */
    private fun findRow(view: View, label: String): View? {
        if (view is TextView && view.text.toString() == label) {
            return view.parent as View
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findRow(view.getChildAt(i), label)?.let { return it }
            }
        }
        return null
    }

    @After
    fun tearDown() {
        controller?.let { c ->
            (c.get().supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as DialogFragment?)
                    ?.dismissAllowingStateLoss()
            shadowOf(Looper.getMainLooper()).idle()
        }
        ActivityCallbacks.isRecording = false
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        MainCloseDialog.setClosing(false)
        AppSettings.remove(confirmKey)
        controller?.pause()?.stop()?.destroy()
    }
}
