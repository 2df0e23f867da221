package o

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.wsLibrary.data.network.model.BasicResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.ResponseTags
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.ShareServiceRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.State
import com.dradenia.android.wsLibrary.data.network.model.StatusEntity
import com.dradenia.android.wsLibrary.data.network.model.UpdateMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.WsTag
import com.dradenia.locus.core.R
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// The share of a web map service to the app maker's library of services (WSL), as
// ShareServiceDialog asks for it.

/** The signed-in user's account that the share of a service asks for (TaskRunner.execute). */
typealias ShareResult = UserProfileStore

/** The map as bytes, for a fragment's arguments. */
val WmsMapArgs.bytes: ByteArray
    get() = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(this) } }.toByteArray()

/** The map's row: its title over its service's title. */
val WmsMapArgs.item: ListItem
    get() = ListItem(-1L) { title = this@item.title; subtitle = label }

/** The service is used with a user name and password (its maps aren't open to all). */
val WmsMapArgs.isProtected: Boolean
    get() = WsServiceManager.isProtected(url)

/** Calls of the library's web service (at the setting wsl_uri_wsl). */
interface WslLibraryApi {

    @GET("tags")
    fun getTags(): Call<ResponseTags>

    @POST("services/metadata")
    fun getMetadata(@Header("Authorization") token: String, @Body request: GetMetadataRequestEntity): Call<GetMetadataResponseEntity>

    @POST("services/share")
    fun share(@Body request: ShareServiceRequestEntity): Call<BasicResponseEntity>

    @POST("services/metadata/update")
    fun updateMetadata(@Header("Authorization") token: String, @Body request: UpdateMetadataRequestEntity): Call<BasicResponseEntity>
}

/** A task's state that a screen observes; set from any thread, delivered on the main thread. */
class StateData<T>() : MutableLiveData<LoadState<T>>() {

    constructor(initial: LoadState<T>) : this() {
        value = initial
    }

    fun get(): LoadState<T> = value!!

    fun set(state: LoadState<T>) = if (Looper.myLooper() == Looper.getMainLooper()) value = state else postValue(state)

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

    private class Failed(val item: EmptyStateItem) : Exception(item.message.toString())

    init {
        if (service != null) TaskRunner.run { prepareData.set(run { prepare(); LoadState.Ready(Unit) }) }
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
        TaskRunner.run {
            shareData.set(run {
                val s = service!!
                if (!inLibrary) {
                    call(api.share(ShareServiceRequestEntity().apply {
                        type = ServiceTypeEntity.valueOf(s.type.name)
                        url = s.url
                    })) { it.status }
                }
                call(api.updateMetadata(token, UpdateMetadataRequestEntity(s.url, draft.rating, draft.tags.toTypedArray()))) { it.status }
                inLibrary = true
                LoadState.Ready(Unit)
            })
        }
    }

    private fun prepare() {
        available = call(api.getTags()) { it.status }.tags.toList()
        val meta = call(api.getMetadata(token, GetMetadataRequestEntity(service!!.url))) { it.status }
        inLibrary = meta.service != null
        meta.user?.let {
            draft.rating = it.rating
            draft.tags.addAll(it.tags)
        }
    }

    /** Runs [block]; a failed call gives the error state. */
    private fun run(block: () -> LoadState<Unit>): LoadState<Unit> = try {
        block()
    } catch (e: Failed) {
        LoadState.Error(e.item)
    } catch (e: IOException) {
        LoadState.Error(EmptyStateItem.create(-1, e.message ?: e.toString()))
    }

    /** The answer of [call]; an answer whose status isn't a success throws its error. */
    private fun <T> call(call: Call<T>, status: (T) -> StatusEntity): T {
        val resp = call.execute()
        val body = resp.body() ?: throw IOException("HTTP ${resp.code()}")
        val st = status(body)
        if (st.state == State.SUCCESS) return body
        // "WSL-2170": the service can't be shared; other "WSL-" codes by their number, others -1
        val code = if (st.errorCode.startsWith("WSL-")) st.errorCode.substring(4).toIntOrNull() ?: -1 else -1
        throw Failed(EmptyStateItem.create(code,
            if (code == 2170) ResourceUtils.getS(R.string.wsl_service_not_valid_for_share) else st.errorCode))
    }

    companion object {
        private val api: WslLibraryApi by lazy {
            ApiExecutor.build(ResourceUtils.getString(R.string.wsl_uri_wsl),
                UtilsJsonK.createConverterFactory(arrayOf(UtilsJsonK.MoshiAdapterDate(arrayOf("yyyy-MM-dd")))))
                .create(WslLibraryApi::class.java)
        }
    }
}
