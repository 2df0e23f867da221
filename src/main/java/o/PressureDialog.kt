package o

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R

/**
 * Progress dialog that reads the air pressure: it runs its loader (see
 * EnvironmentSensors.PressureLoader) on its own thread and closes when the loader is done;
 * cancel stops the loader.
 */
class PressureDialog : DialogFragment() {

    private var loader: ResultLoader<*>? = null
    private val task = TaskHandle()

    /** The loader this dialog runs. */
    fun attachLoader(loader: ResultLoader<*>) {
        this.loader = loader
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val progress = ProgressBar(requireContext())
        progress.isIndeterminate = loader?.isIndeterminate ?: true
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.pressure)
            .setView(progress)
            .setNegativeButton(R.string.cancel) { _, _ -> cancelTask() }
            .create()
    }

    override fun onStart() {
        super.onStart()
        val work = loader ?: run { dismissAllowingStateLoss(); return }
        if (started) return
        started = true
        // the loader waits for the sensor, so it runs on a thread of its own
        Thread {
            work.start(task)
            finished = true
            Handler(Looper.getMainLooper()).post { dismissAllowingStateLoss() }
        }.start()
    }

    private var started = false

    @Volatile
    private var finished = false

    override fun onDestroy() {
        super.onDestroy()
        if (loader?.keepAlive != true) cancelTask()
    }

    private fun cancelTask() {
        if (task.isCancelled || finished) return
        task.isCancelled = true
        loader?.cancel()
    }
}

/** Show [dialog] under [tag] in this screen's fragment manager. */
fun DialogHost.showDialog(dialog: DialogFragment, tag: String) {
    dialog.show(getSupportFragmentManager(), tag)
}
