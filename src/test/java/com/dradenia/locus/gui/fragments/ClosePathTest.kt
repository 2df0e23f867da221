package com.dradenia.locus.gui.fragments

import android.content.DialogInterface
import android.os.Looper
import common.CustomDialog
import o.ActivityCallbacks
import o.AppContext
import o.TrackRecLayoutHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Leaving the app: the back press on the main activity opens the close dialog (a track is being
 * recorded), its exit button finishes the recording, marks the app as closing and finishes the
 * main activity, whose destruction detaches it from the application.
 */
@RunWith(RobolectricTestRunner::class)
class ClosePathTest {

    @Test
    fun closeDialogExitFinishesRecordingAndMainActivity() {
        ActivityCallbacks.isRecording = true
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.RECORDING)
        val controller = Robolectric.buildActivity(CloseTestMainActivity::class.java).setup()
        val activity = controller.get()
        assertSame(activity, AppContext.getMainActivity())

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager
                .findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as MainCloseDialog
        val dialog = fragment.dialog as CustomDialog
        assertTrue(dialog.isShowing)
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        // the app is closing; read before the looper runs a refresh that the dialog's timer thread may have posted
        assertTrue(MainCloseDialog.getLogTag())
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ActivityCallbacks.isRecording)
        assertSame(TrackRecLayoutHelper.RecState.INACTIVE, TrackRecLayoutHelper.state)
        assertTrue(activity.isFinishing)

        controller.pause().stop().destroy()
        assertNull(AppContext.getMainActivity())
    }
}
