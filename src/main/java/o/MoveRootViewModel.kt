package o

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.FileItem
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Model of the file manager's page 1 (o.MoveRootFragment): the scan of the storage roots the
 * app's root folder may be moved to ([scanner]: the current root first, then the folders the
 * root may take on the other storages), the root chosen there ([selectedItem]) and the move
 * itself ([moveState]): the first commit's o.DirectoryMover moves the files of the current root
 * into the chosen folder (the old root is deleted), which is then set as the app's root folder.
 */
class MoveRootViewModel : SafetyViewModel() {

    /** Roots found on the device's storages. */
    val scanner = MutableLiveData<UiState<List<FileItem>>>(UiState.Idle)

    /** State of the move; its Success holds the new root folder. */
    val moveState = MutableLiveData<UiState<FileItem>>(UiState.Idle)

    /** Root chosen on the page. */
    var selectedItem: RootRowFactory.RootData? = null

    init {
        scan()
    }

    /** Looks for the roots in the background. */
    fun scan() {
        scanner.value = UiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            scanner.postValue(try {
                UiState.Success(RootDirs.scanRoots())
            } catch (e: Exception) {
                UiState.Error(StateError.Message(e.message ?: e.toString()))
            })
        }
    }

    /**
     * Moves the data of [srcRoot] into [dstRoot] in the background (DirectoryMover.moveRootDir)
     * and sets [dstRoot] as the app's root folder. The task is stored (DirectoryMover's settings)
     * while it runs, so an interrupted move can be restored.
     */
    fun startMove(srcRoot: FileItem, dstRoot: FileItem, moveCustomMaps: Boolean,
            moveCustomElevation: Boolean) {
        DirectoryMover.rootMoveSource.set(srcRoot.path())
        DirectoryMover.rootMoveTarget.set(dstRoot.path())
        DirectoryMover.rootMoveAlsoCustomMapsVector.set(moveCustomMaps)
        DirectoryMover.rootMoveAlsoCustomSrtm.set(moveCustomElevation)
        DirectoryMover.rootMoveInProgress.set(true)

        moveState.value = UiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // the custom folders outside the root go along, into their default folders in the new root
                val custom = ArrayList<AppHolder.CustomDir>()
                if (moveCustomMaps && !AppHolder.customMapsDir().isDefault()) {
                    custom.add(AppHolder.customMapsDir())
                }
                if (moveCustomElevation && !AppHolder.customElevationDir().isDefault()) {
                    custom.add(AppHolder.customElevationDir())
                }
                val reporter = Reporter(countDirs(srcRoot.file) + custom.sumOf { countDirs(it.getDir()) })
                DirectoryMover.moveRootDir(FileEntry(srcRoot.file), FileEntry(dstRoot.file), this@MoveRootViewModel,
                        reporter)
                for (dir in custom) {
                    reporter.check()
                    val target = File(dstRoot.file, FolderPaths.defaultOf(dir.key)).apply { mkdirs() }
                    DirectoryMover.directoryAction(DirRef(dir.getDir()), DirRef(target),
                            DirectoryMover.TransferMode.MOVE, reporter,
                            ResourceUtils.getString(R.string.file_manager_move_custom), { !isStopped })
                }
                reporter.check()

                // the new root in the settings
                if (!RootDirs.setRootDir(dstRoot.file)) {
                    throw IllegalStateException("T:Unable to set root " + dstRoot.path())
                }
                if (moveCustomMaps) AppHolder.customMapsDir().reset()
                if (moveCustomElevation) AppHolder.customElevationDir().reset()
                clearTask()
                moveState.postValue(UiState.Success(dstRoot))
            } catch (e: Exception) {
                DirectoryMover.rootMoveInProgress.set(false)
                moveState.postValue(UiState.Error(StateError.Message(e.message ?: e.toString())))
            }
        }
    }

    // forgets the task (it is done)
    private fun clearTask() {
        DirectoryMover.rootMoveInProgress.reset()
        DirectoryMover.rootMoveSource.reset()
        DirectoryMover.rootMoveTarget.reset()
        DirectoryMover.rootMoveAlsoCustomMapsVector.reset()
        DirectoryMover.rootMoveAlsoCustomSrtm.reset()
    }

    // the folders in [dir], itself included
    private fun countDirs(dir: File): Int = dir.walkTopDown().count { it.isDirectory }

    /** Tells the page the share of the [total] folders moved; keeps the move's failure. */
    private inner class Reporter(private val total: Int) : ResultReporter {

        private var done = 0
        private var error: ErrorResult? = null

        override fun setStatus(status: CharSequence) {}

        override fun onDirectoryStart(dir: DirRef) {}

        override fun onProgress(dir: DirRef) {
            done++
            moveState.postValue(UiState.Progress(current()))
        }

        override fun current(): Int = (done * 100 / total.coerceAtLeast(1)).coerceAtMost(100)

        override fun fail(error: ErrorResult) {
            this.error = error
        }

        /** Throws the failure told, if any. */
        fun check() {
            error?.let {
                throw IllegalStateException(if (it.message.isNotEmpty()) it.message.toString()
                        else "T:Error " + it.code)
            }
        }
    }
}

/** State of a screen's data: idle, loading, loading with progress, loaded or failed. */
sealed class UiState<out T> {

    object Idle : UiState<Nothing>() {
        /** The same idle state (screens that write `UiState.Idle()`). */
        operator fun invoke(): Idle = this
    }

    object Loading : UiState<Nothing>() {
        /** The same loading state (screens that write `UiState.Loading()`). */
        operator fun invoke(): Loading = this
    }

    /** Work in progress, [progress] in percent. */
    class Progress(private val progress: Int) : UiState<Nothing>() {
        fun getProgress(): Int = progress
    }

    /** Data loaded, with a [message] for the user when there is one. */
    class Success<out T>(private val data: T, val message: ErrorResult? = null) : UiState<T>() {
        fun getData(): T = data
    }

    class Error(val error: StateError) : UiState<Nothing>()

    /** A request failed; [message] tells why. */
    class Failure(val message: ErrorResult) : UiState<Nothing>()
}

/** Error shown instead of a screen's data. */
sealed class StateError {

    abstract fun text(): CharSequence

    /** Error told by a message (a "T:" prefix marks a text not translated). */
    class Message(val message: String) : StateError() {
        override fun text(): CharSequence = message.removePrefix("T:")
    }
}

/** Shows [state] on the [switcher]: the loading indicator, the progress, the content or the error. */
fun <T> showState(switcher: LoadingSwitcher, state: UiState<T>) {
    when (state) {
        is UiState.Idle -> {}
        is UiState.Loading -> switcher.showLoading()
        is UiState.Progress -> switcher.setProgress(state.getProgress())
        is UiState.Success -> switcher.showContent()
        is UiState.Error -> switcher.showError(state.error)
        is UiState.Failure -> switcher.showError(state.message)
    }
}

/** Shows the progress of a work, in percent. */
fun LoadingSwitcher.setProgress(progress: Int) {
    showLoading()
    setProgress(progress, ResourceUtils.getString(R.string.working))
}

fun LoadingSwitcher.showError(error: StateError) = showError(error.text())

/** Runs [onChange] with each value of this data while [owner] is active. */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, onChange: (T) -> Unit) {
    observe(owner) { onChange(it) }
}
