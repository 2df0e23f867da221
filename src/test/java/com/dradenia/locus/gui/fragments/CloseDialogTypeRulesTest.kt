package com.dradenia.locus.gui.fragments

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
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

/**
 * The close dialog's types (`MainCloseDialog.show`, as the online map chooser asks for a forced
 * restart (4) and the failed start test for a forced exit (2)): a forced one can't be cancelled and
 * has no minimize button; the forced restart's button schedules the app's start 5 s later and
 * closes the main screen, the forced exit closes it with no restart scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class CloseDialogTypeRulesTest {

    private var controller: ActivityController<MainActivityGis>? = null

    private fun open(type: Int): Pair<MainActivityGis, CustomDialog> {
        val c = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        controller = c
        val main = c.get()
        MainCloseDialog.show(main, type)
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as MainCloseDialog
        val dialog = fragment.dialog as CustomDialog
        assertTrue(dialog.isShowing)
        assertFalse(dialog.isCancelable())
        assertNull(dialog.getButtonBar().getButton(DialogInterface.BUTTON_NEGATIVE))
        return main to dialog
    }

    private fun alarms() = shadowOf(controller!!.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun forcedRestartSchedulesStartAndCloses() {
        val (main, dialog) = open(4)
        assertEquals(main.getString(R.string.you_have_to_restart_app_force),
                dialog.findViewById<TextView>(R.id.text_view_message)!!.text.toString())
        val restart = dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!
        assertEquals(main.getString(R.string.restart), restart.text.toString())

        val before = System.currentTimeMillis()
        restart.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val alarm = alarms().peekNextScheduledAlarm()
        assertNotNull(alarm)
        val delay = alarm!!.triggerAtTime - before
        assertTrue("restart in $delay ms", delay in 5000L..6000L)
        val started = shadowOf(alarm.operation).savedIntent
        assertEquals(main.packageName, started.component?.packageName ?: started.`package`)
        assertTrue(MainCloseDialog.getLogTag())
        assertTrue(main.isFinishing)
    }

    @Test
    fun forcedExitClosesWithoutRestart() {
        val (main, dialog) = open(2)
        assertEquals(main.getString(R.string.you_have_to_exit_app_force),
                dialog.findViewById<TextView>(R.id.text_view_message)!!.text.toString())
        val exit = dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!
        assertEquals(main.getString(R.string.exit), exit.text.toString())

        exit.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(alarms().peekNextScheduledAlarm())
        assertTrue(MainCloseDialog.getLogTag())
        assertTrue(main.isFinishing)
    }

    @After
    fun tearDown() {
        controller?.let { c ->
            (c.get().supportFragmentManager.findFragmentByTag("DIALOG_TAG_MAIN_CLOSE") as DialogFragment?)
                    ?.dismissAllowingStateLoss()
            shadowOf(Looper.getMainLooper()).idle()
            c.pause().stop().destroy()
        }
        MainCloseDialog.setClosing(false)
    }
}
