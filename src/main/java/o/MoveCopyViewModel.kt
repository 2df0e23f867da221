package o

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Model of the file manager's page 3 (o.MoveCopyFragment): the data folder to take into the
 * app's root (its argument "mergeRootFromPath"), the access to it ([state]: a folder the app
 * can't read asks for the system's folder picker, error 12525; a picked folder that is none,
 * 12526) and the transfer itself ([progress]): o.DirectoryMover.directoryAction moves or copies
 * the folder's content into the app's root folder.
 */
class MoveCopyViewModel(args: Bundle) : SafetyViewModel() {

    private val state = TransferStateData<ViewState>()
    private val progress = TransferStateData<File>()

    init {
        MoveCopy.sourcePath = args.getString("mergeRootFromPath") ?: ""
    }

    /** Access to the folder to take: its Success holds the folder and the size of its data. */
    fun state(): TransferStateData<ViewState> = state

    /** The transfer: Loading with its percent, Success with the app's root folder. */
    fun progress(): TransferStateData<File> = progress

    /** Storage of the app's root folder, which receives the data. */
    fun storage(): Storage = Storage(File(AppPaths.ROOT_DIR ?: AppInfo.getRootDir().absolutePath))

    /** Storage of the folder [dir]. */
    class Storage(val dir: File) {
        fun freeSpace(): Long = dir.usableSpace
    }

    /** The user confirmed the folder: it is taken when the app can read it, else access is asked. */
    fun onConfirm(activity: Activity) {
        val path = MoveCopy.sourcePath
        if (path.isNotBlank() && File(path).isDirectory
                && StoragePermissions.hasAccess(activity, 21250, path)) {
            setIndent(Indent(File(path)))
            return
        }
        state.setError(ErrorResult.create(12525,
                ResourceUtils.getString(R.string.file_manager_merge_from_detect_dir_problem_X,
                        DirectoryMover.rootName())))
    }

    /** The folder picked (or confirmed): its data are measured in the background. */
    fun setIndent(indent: Indent) {
        val dir = File(indent.toString())
        if (!dir.isDirectory || !dir.canRead()) {
            state.setError(ErrorResult.create(12526, "T:Invalid directory: $dir"))
            return
        }
        state.setValue(TransferState.Loading(0))
        viewModelScope.launch(Dispatchers.IO) {
            val size = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
            state.postValue(TransferState.Success(ViewState(indent, size)))
        }
    }

    /**
     * Moves or copies the content of [output] into the app's root folder in the background.
     * The flags of a MOVE, [stopServiceFirst] and [skipRestart], take no part in it here.
     */
    fun onTransfer(output: Indent, mode: MoveCopy.TransferMode, stopServiceFirst: Boolean,
            skipRestart: Boolean) {
        val source = File(output.toString())
        val target = storage().dir
        progress.setValue(TransferState.Loading(0))
        viewModelScope.launch(Dispatchers.IO) {
            val total = source.walkTopDown().count { it.isDirectory }.coerceAtLeast(1)
            var done = 0
            var failure: ErrorResult? = null
            DirectoryMover.directoryAction(DirRef(source), DirRef(target),
                    DirectoryMover.TransferMode.valueOf(mode.name), object : ResultReporter {
                override fun setStatus(status: CharSequence) {}
                override fun onDirectoryStart(dir: DirRef) {}
                override fun onProgress(dir: DirRef) {
                    done++
                    progress.postValue(TransferState.Loading(current()))
                }
                override fun current(): Int = (done * 100 / total).coerceAtMost(100)
                override fun fail(error: ErrorResult) {
                    failure = error
                }
            }, ResourceUtils.getString(R.string.file_manager_app_data_transfer), { !isStopped })
            val error = failure
            progress.postValue(if (error != null) TransferState.Failed(error)
                    else TransferState.Success(target))
        }
    }

    /** The folder to take ([output]) and the size of its data in bytes. */
    class ViewState(private val output: Indent, private val size: Long) {
        fun output(): Indent = output
        fun size(): Long = size
    }
}

/**
 * State of a step of the page: not started, running with its percent, failed with its error,
 * done with its data.
 */
sealed class TransferState<out T> {

    object Idle : TransferState<Nothing>()

    class Loading(private val progress: Int) : TransferState<Nothing>() {
        fun progress(): Int = progress
    }

    class Failed(private val error: ErrorResult) : TransferState<Nothing>() {
        fun error(): ErrorResult = error
    }

    class Success<out T>(private val data: T) : TransferState<T>() {
        fun data(): T = data
    }
}

/** A [TransferState] the page observes. */
class TransferStateData<T> {

    private val data = MutableLiveData<TransferState<T>>(TransferState.Idle)

    fun value(): TransferState<T> = data.value ?: TransferState.Idle

    fun observe(owner: LifecycleOwner, onChange: (TransferState<T>) -> Unit) =
            data.observe(owner) { onChange(it) }

    fun setValue(value: TransferState<T>) {
        data.value = value
    }

    fun postValue(value: TransferState<T>) = data.postValue(value)

    fun setError(error: ErrorResult) = setValue(TransferState.Failed(error))

    /** Back to the start. */
    fun reset() = setValue(TransferState.Idle)
}
