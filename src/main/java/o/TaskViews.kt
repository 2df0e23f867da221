package o

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Views of a task's row in the tasks list: its state button, its progress and the link of an info
 * item.
 */
object TaskViews {

    /**
     * Button that changes the state of [task]: a running task is paused (its action stops soon), a
     * paused or failed one is queued again; other states show no button.
     */
    fun setupStateButton(task: ActionTask, button: ImageButton) {
        when (task.state) {
            app.BaseTask.State.RUNNING -> {
                button.show()
                IconFactory.load(R.drawable.ic_cancel).tint(ThemeColors.primaryTint()).into(button)
                button.setOnClickListener { task.stop() }
            }
            app.BaseTask.State.PAUSED, app.BaseTask.State.FINISHED_FAILED -> {
                button.show()
                IconFactory.load(R.drawable.ic_synchronize).tint(ThemeColors.primaryTint()).into(button)
                button.setOnClickListener { task.setRestart(true) }
            }
            else -> button.hide()
        }
    }

    /**
     * Progress of [task]: the percent of a running task in [progressBar] (indeterminate while
     * unknown) and a text of its state in [progressText].
     */
    fun setupProgress(task: ActionTask, progressText: TextView, progressBar: ProgressBar) {
        when (task.state) {
            app.BaseTask.State.RUNNING -> {
                progressText.text = if (task.getProgress() >= 0) "${task.getProgress()}%" else ""
                if (task.getProgress() > 0) {
                    progressBar.isIndeterminate = false
                    progressBar.progress = task.getProgress()
                } else {
                    progressBar.isIndeterminate = true
                }
                progressBar.show()
            }
            app.BaseTask.State.WAITING, app.BaseTask.State.PAUSED -> {
                progressText.text = task.state.name
                progressBar.isIndeterminate = task.state == app.BaseTask.State.WAITING
                progressBar.show()
            }
            app.BaseTask.State.FINISHED_SUCCESS -> {
                progressText.text = ResourceUtils.getString(R.string.process_successful)
                progressBar.hide()
            }
            app.BaseTask.State.FINISHED_FAILED -> {
                progressText.text = ResourceUtils.getString(R.string.process_unsuccessful)
                progressBar.hide()
            }
            else -> {
                progressText.text = task.state.name
                progressBar.hide()
            }
        }
    }

    /** Opens the address of the info item [task] in the app that shows web pages. */
    fun openInfo(task: InfoTask) {
        val activity = AppContext.currentActivity() ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(task.link)))
    }
}
