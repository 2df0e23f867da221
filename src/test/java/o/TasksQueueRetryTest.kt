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
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Tasks queue dialog: a failed task's row (TaskActions) says so and its state button queues the task again. */
@RunWith(RobolectricTestRunner::class)
class TasksQueueRetryTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun failedTaskIsQueuedAgainFromItsRow() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val task = ActionTask().apply { title = "Export Lake loop"; description = title
            setAction(ActionExportTrack(-1L, ExportParams(ExportParams.MODE_DIR, main.cacheDir.path))) }
        TaskQueue.getInstance().addTask(task, false)
        task.setState(app.BaseTask.State.FINISHED_FAILED)

        TasksQueueDialog.show(main)
        ShadowLooper.idleMainLooper()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TASKS_QUEUE") as TasksQueueDialog
        val list = dialog.requireDialog().window!!.decorView.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_view_top)?.text?.toString() == "Export Lake loop" }
        assertNotNull(row)
        assertEquals(main.getString(R.string.process_unsuccessful),
            row!!.findViewById<TextView>(R.id.text_view_progress).text.toString())

        val button = row.findViewById<ImageButton>(R.id.image_button_change_state)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(app.BaseTask.State.WAITING, task.state)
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
