package o

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.WsTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// The share of a web map service to the app maker's library of services (WSL), as
// ShareServiceDialog asks for it; the library's calls are ServiceRepository's
// (AccountServices.serviceSource).

/** The map as bytes, for a fragment's arguments. */
val WmsMapArgs.bytes: ByteArray
    get() = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(this) } }.toByteArray()

/** The map's row: its title over its service's title. */
val WmsMapArgs.item: ListItem
    get() = ListItem(-1L) { title = this@item.title; subtitle = label }

/** The service is used with a user name and password (its maps aren't open to all). */
val WmsMapArgs.isProtected: Boolean
    get() = WsServiceManager.isProtected(url)

/** A task's state that a screen observes; set from any thread, delivered on the main thread. */
class StateData<T>() : MutableLiveData<LoadState<T>>() {

    constructor(initial: LoadState<T>) : this() {
        value = initial
    }

    fun get(): LoadState<T> = value!!

    fun set(state: LoadState<T>) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = state else postValue(state)
    }

    fun atObserve(owner: LifecycleOwner, block: (LoadState<T>) -> Unit) = observe(owner) { block(it) }
}

/**
 * Model of the share of the service in the arguments' "service" bytes: it reads the library's
 * tags and what the signed-in user gave the service before (its rating and tags, and whether it is
 * in the library), then shares it (if not in the library yet) and sends the user's rating and tags.
 */
class ShareViewModel(arguments: Bundle) : ViewModel(), TagHelper.Target {

    /** The user's rating (0 none) and tags (their ids). */
    class Draft(var rating: Int = 0, val tags: MutableList<String> = ArrayList())

    val service: WmsMapArgs? = arguments.getByteArray("service")?.let {
        ObjectInputStream(ByteArrayInputStream(it)).use { i -> i.readObject() as WmsMapArgs }
    }
    val prepareData = StateData<Unit>(LoadState.Loading())
    val shareData = StateData<Unit>()
    val draft = Draft()
    val tagEditTarget: TagHelper.Target get() = this
    override var available: List<WsTag> = emptyList()
        private set
    private var inLibrary = false

    private val token: String get() = "Bearer " + AppSettings.userProfile?.dradeniaUUID
    private val repository: ServiceDataSource get() = AccountServices.serviceSource

    init {
        if (service != null) viewModelScope.launch(Dispatchers.IO) { prepareData.set(prepare()) }
    }

    fun isEditingInLibrary(): Boolean = inLibrary

    fun setRating(rating: Int) {
        draft.rating = rating
    }

    override fun addTag(id: String) {
        draft.tags.add(id)
        prepareData.set(LoadState.Ready(Unit))
    }

    fun share() {
        shareData.set(LoadState.Loading())
        viewModelScope.launch(Dispatchers.IO) {
            val s = service!!
            if (!inLibrary) {
                failed(repository.share(InputNode(ServiceTypeEntity.valueOf(s.type.name), s.url)))?.let { shareData.set(it); return@launch }
            }
            val tags = draft.tags.map { id -> available.firstOrNull { it.id == id } ?: TagItem(id, "", "", "") }
            failed(repository.updateMetadata(InputNodeMap(s.url, ParentParams(draft.rating, tags.toTypedArray()), token)))
                ?.let { shareData.set(it); return@launch }
            inLibrary = true
            shareData.set(LoadState.Ready(Unit))
        }
    }

    private suspend fun prepare(): LoadState<Unit> {
        val tags = repository.getTags()
        failed(tags)?.let { return it }
        available = (tags as Outcome.Success).value.toList()
        val meta = repository.getMetadata(HyphenBuilder(service!!.url, token))
        failed(meta)?.let { return it }
        val result = (meta as Outcome.Success).value
        inLibrary = result.it.isInLibrary
        draft.rating = result.path.rating
        result.path.tags.forEach { draft.tags.add(it.id) }
        return LoadState.Ready(Unit)
    }

    /** The error state of a failed [out], null for a success. */
    private fun failed(out: Outcome<*>): LoadState<Unit>? = when (out) {
        is Outcome.Error -> LoadState.Error(EmptyStateItem.create(out.error.code, out.error.message))
        is Outcome.Failure -> LoadState.Error(EmptyStateItem.create(out.error.code, out.error.message))
        else -> null
    }
}
