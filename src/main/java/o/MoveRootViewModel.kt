package o

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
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
 * itself ([moveState]): the files of the current root copied into the chosen folder, which is
 * then set as the app's root folder.
 */
class MoveRootViewModel : ViewModel() {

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
     * Moves the data of [srcRoot] into [dstRoot] in the background and sets [dstRoot] as the
     * app's root folder. The task is stored (MoveRootPrefs) while it runs, so an interrupted move
     * can be restored.
     */
    fun startMove(srcRoot: FileItem, dstRoot: FileItem, moveCustomMaps: Boolean,
            moveCustomElevation: Boolean) {
        MoveRootPrefs.restoreSrcPath.value = srcRoot.path()
        MoveRootPrefs.restoreDstPath.value = dstRoot.path()
        MoveRootPrefs.restoreMoveCustomMaps.value = moveCustomMaps
        MoveRootPrefs.restoreMoveCustomElevation.value = moveCustomElevation
        MoveRootPrefs.moveInProgress.value = true

        moveState.value = UiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // the custom folders outside the root go along, into the same folders of the new root
                val extra = ArrayList<Pair<File, String>>()
                if (moveCustomMaps && !AppHolder.customMapsDir().isDefault()) {
                    extra.add(File(AppHolder.customMapsDir().getDir().getPath()!!) to
                            FolderPaths.defaultOf(AppHolder.customMapsDir().key))
                }
                if (moveCustomElevation && !AppHolder.customElevationDir().isDefault()) {
                    extra.add(File(AppHolder.customElevationDir().getDir().getPath()!!) to
                            FolderPaths.defaultOf(AppHolder.customElevationDir().key))
                }
                RootMoveHelper.copy(srcRoot.file, dstRoot.file, extra) { done ->
                    moveState.postValue(UiState.Progress(done))
                }

                // the new root in the settings
                if (!RootDirs.setRootDir(dstRoot.file)) {
                    throw IllegalStateException("T:Unable to set root " + dstRoot.path())
                }
                if (moveCustomMaps) AppHolder.customMapsDir().reset()
                if (moveCustomElevation) AppHolder.customElevationDir().reset()
                MoveRootPrefs.clear()
                moveState.postValue(UiState.Success(dstRoot))
            } catch (e: Exception) {
                MoveRootPrefs.moveInProgress.value = false
                moveState.postValue(UiState.Error(StateError.Message(e.message ?: e.toString())))
            }
        }
    }
}

/** State of a screen's data: idle, loading, loading with progress, loaded or failed. */
sealed class UiState<out T> {

    object Idle : UiState<Nothing>()

    object Loading : UiState<Nothing>()

    /** Work in progress, [progress] in percent. */
    class Progress(private val progress: Int) : UiState<Nothing>() {
        fun getProgress(): Int = progress
    }

    class Success<out T>(private val data: T) : UiState<T>() {
        fun getData(): T = data
    }

    class Error(val error: StateError) : UiState<Nothing>()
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
