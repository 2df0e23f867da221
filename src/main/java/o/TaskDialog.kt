package o

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Dialog that runs a task ([setTask]) while it is shown: it shows the task's title and its
 * progress, and closes itself when the work is done. The task runs once, when the dialog is
 * first shown.
 */
class TaskDialog : BaseDialogFragment(), TaskRunner.Host {

    private var task: TaskCallback? = null

    private var runner: TaskRunner? = null

    private var titleView: TextView? = null

    private var progressView: TextView? = null

    /** Task to run while the dialog is shown. */
    fun setTask(task: TaskCallback) {
        this.task = task
    }

    /** Same as [setTask]. */
    fun setGroup(task: TaskCallback) = setTask(task)

    /** Shows this dialog on [activity] under [tag]. */
    fun showPbDialog(activity: BaseActivity, tag: String) = Dialogs.show(this, activity, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        titleView = TextView(ctx).also {
            it.text = task?.getTitle() ?: ""
            layout.addView(it)
        }
        layout.addView(ProgressBar(ctx).apply { isIndeterminate = task?.isIndeterminate() ?: true })
        progressView = TextView(ctx).also {
            it.text = task?.getMessage() ?: ""
            layout.addView(it)
        }
        isCancelable = task?.isCancelable() ?: false
        return AlertDialog.Builder(ctx).setView(layout).create()
    }

    override fun onStart() {
        super.onStart()
        val t = task
        if (runner == null && t != null) {
            runner = TaskRunner(t, this).execute()
        } else if (t == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        runner?.cancel()
    }

    override fun setTitleText(title: CharSequence) {
        titleView?.text = title
    }

    override fun setProgressText(progress: CharSequence) {
        progressView?.text = progress
    }

    override fun onTaskFinished() {
        dismissAllowingStateLoss()
    }
}
