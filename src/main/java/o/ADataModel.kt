package o

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.data.dataStorage.StorageException
import common.LoadState
import common.MapEventBuilder
import common.StorageEntry
import org.greenrobot.eventbus.EventBus

/**
 * Model of a storage page of the file browser: the folder shown ([loadState]), the files fetched
 * to the device ([data]), the list's scroll position in each folder.
 */
class ADataModel : ViewModel() {

    /** A folder to show and what to do with the list once it is shown. */
    class Folder(val entry: StorageEntry, val action: Action?)

    /** Scrolls the list back to where it was in the folder. */
    class Action(private val state: Parcelable) {
        fun apply(rv: RecyclerView) {
            rv.layoutManager?.onRestoreInstanceState(state)
        }
    }

    val loadState = MutableLiveData<LoadState<Folder>>(LoadState.Idle)

    val data = MutableLiveData<LoadState<Array<StorageEntry>>>(LoadState.Idle)

    /** The folder shown is the storage's top folder. */
    var isRoot = true
        private set

    private var shown: StorageEntry? = null
    private val scrollStates = HashMap<String, Parcelable>()

    fun saveScrollState(rv: RecyclerView) {
        val entry = shown ?: return
        rv.layoutManager?.onSaveInstanceState()?.let { scrollStates[entry.id] = it }
    }

    /** Shows [entry] (null: the storage's top folder). */
    fun loadEntry(factory: StorageFactory, entry: StorageEntry?) {
        loadState.value = LoadState.Loading
        val root = factory.connection.rootEntry()
        val target = entry ?: root
        try {
            factory.connection.list(target)
        } catch (e: StorageException) {
            // a missing folder goes to the top folder (404), the top folder itself can't
            loadState.value = LoadState.Error(ErrorResult(
                if (target == root && e.errorCode == 404) StorageException.getCodeInvalidPath() else e.errorCode))
            return
        }
        shown = target
        isRoot = target == root
        loadState.value = LoadState.Ready(Folder(target, scrollStates[target.id]?.let { Action(it) }))
    }

    /** Makes the folder [name] in [entry] and shows [entry] again. */
    fun createDirectory(factory: StorageFactory, entry: StorageEntry, name: String) {
        val ok = try {
            factory.connection.createDirectory(entry, name)
            true
        } catch (e: StorageException) {
            false
        }
        EventBus.getDefault().post(MapEventBuilder.Event(MapEventBuilder.Event.Result(ok),
            ErrorResult(if (ok) ErrorResult.DEFAULT_CODE else StorageException.defaultCode())))
        if (ok) {
            loadEntry(factory, entry)
        }
    }

    /** Fetches [entries] to the device; [data] gets them as files of the device. */
    fun download(factory: StorageFactory, entries: Array<StorageEntry>) {
        data.value = LoadState.Loading
        data.value = try {
            LoadState.Ready(factory.connection.download(entries))
        } catch (e: StorageException) {
            LoadState.Error(ErrorResult(e.errorCode))
        }
    }

    /** Opens [entry] another way than as its parent's sub-folder; no storage here has one. */
    fun tryBrowseTo(entry: StorageEntry): Boolean = false
}
