package com.dradenia.android.library.core.utils.workerTask

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dradenia.locus.gis.core.MainActivityGis
import o.Dialogs
import o.TaskCallback
import o.TaskRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The progress dialog of a background task (WorkerTaskDialog, as the export, copy and points
 * folder tasks show it): a cancelable task gets a Cancel button; pressing it closes the dialog
 * and stops the task, which then hears onCancelled and never onFinished.
 */
@RunWith(RobolectricTestRunner::class)
class WorkerTaskDialogCancelRulesTest {

    @Volatile
    private var cancelled = false

    @Volatile
    private var finished = false

    @Test
    fun cancelButtonStopsTheTaskWithoutFinishing() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val dialog = WorkerTaskDialog()
        dialog.setTask(object : TaskCallback {
            override fun isCancelable() = true

            override fun doInBackground(task: TaskRunner) {
                while (!task.isCancelled()) {
                    Thread.sleep(10)
                }
            }

            override fun onCancelled() {
                cancelled = true
            }

            override fun onFinished() {
                finished = true
            }
        })
        Dialogs.show(dialog, main, "DIALOG_TAG_CANCEL_RULES")
        ShadowLooper.idleMainLooper()

        val cancel = buttons(dialog.dialog!!.window!!.decorView)
            .single { it.text == main.getString(com.dradenia.locus.core.R.string.cancel) }
        cancel.performClick()
        val until = System.currentTimeMillis() + 5000L
        while (!cancelled && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }

        assertTrue(cancelled)
        assertFalse(finished)
        assertNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CANCEL_RULES"))
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
