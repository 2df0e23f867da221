package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

internal class SetOnlineMapAction(
    private val runDirectly: Boolean,
    private val loader: OnlineMapLoader,
    private val activity: BaseActivity
) : () -> Unit {

    /**
     * With runDirectly the loader runs without a progress dialog; otherwise it runs inside a
     * tagged WorkerTaskDialog.
     */
    override fun invoke() {
        if (runDirectly) {
            TaskExecutor(loader, null).execute()
            return
        }
        val dialog = WorkerTaskDialog()
        dialog.setTask(loader)
        Dialogs.show(dialog, activity, "DIALOG_TAG_SET_ONLINE_MAP")
    }
}
