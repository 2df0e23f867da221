package o

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Tasks queue list: on the main screen, a track export queued in the tasks queue is listed in the
 * tasks queue dialog with its name and state; once finished, the dialog's clear button takes it off
 * the list and out of the queue.
 */
@RunWith(RobolectricTestRunner::class)
class TasksQueueListTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun queuedTaskIsListedAndRemovedThere() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a track export queued as its action's task (the service is asked for, not run here)
        val task = ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(-1L, ExportParams(ExportParams.MODE_DIR, main.cacheDir.path))) }
        TaskQueue.getInstance().addTask(task, false)

        TasksQueueDialog.show(main)
        ShadowLooper.idleMainLooper()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TASKS_QUEUE") as TasksQueueDialog
        val window = dialog.requireDialog().window!!.decorView
        val list = window.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)

        // the task's row: its name and state
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_view_top)?.text?.toString() == "Export Ridge walk" }
        assertNotNull(row)
        assertEquals("WAITING", row!!.findViewById<TextView>(R.id.text_view_progress).text.toString())

        // once finished, removed with the list's clear button: off the list and out of the queue
        task.setState(app.BaseTask.State.FINISHED_SUCCESS)
        ShadowLooper.idleMainLooper()
        window.findViewById<ImageButton>(R.id.image_button_clear).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(TaskQueue.getInstance().tasksSnapshot().contains(task))
        assertEquals(0, (list.adapter as app.ExtendedListAdapter<*, *>).dataCount())
        assertTrue(dialog.isAdded)
    }

    @Test
    fun clearOnceTheLastTaskIsGoneSaysThereIsNothingToRemove() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val task = ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(-1L, ExportParams(ExportParams.MODE_DIR, main.cacheDir.path))) }
        TaskQueue.getInstance().addTask(task, false)
        TasksQueueDialog.show(main)
        ShadowLooper.idleMainLooper()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TASKS_QUEUE") as TasksQueueDialog

        // the task leaves the queue; the list keeps only its header
        TaskQueue.getInstance().removeTask(task)
        ShadowLooper.idleMainLooper()
        dialog.requireDialog().window!!.decorView.findViewById<ImageButton>(R.id.image_button_clear).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(main.getString(R.string.nothing_to_remove), ShadowToast.getTextOfLatestToast())
    }

    @After
    fun tearDown() {
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
        removeProjects()
    }

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
