package o

import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.WsTag

// What the app asks of the library of web map services (WSL) (ServiceRepository does it), and the
// values it asks and answers with.

/** The library's web calls. */
interface InputElement {

    /** Services featured near the place, of the types asked. */
    suspend fun searchFeatured(parser: HyphenBuilder.Parser): Outcome<WslGetServices.SearchResponseEntity>

    /** Services matching a search. */
    suspend fun search(indenter: WslGetServices): Outcome<WslGetServices.SearchResponseEntity>

    /** The service of [read]'s address and what [read]'s user gave it. */
    suspend fun getMetadata(read: HyphenBuilder): Outcome<ShareResult>

    /** All tags of the library. */
    suspend fun getTags(): Outcome<Array<TagItem>>

    /** Adds the service [node] to the library. */
    suspend fun share(node: InputNode): Outcome<Unit>

    /** Sets the user's rating and tags of a service of the library. */
    suspend fun updateMetadata(map: InputNodeMap): Outcome<Unit>
}

/** The library's web calls, as AccountServices names them. */
typealias ServiceDataSource = InputElement

/** A tag of the library: its [withId], [title], icon at [iconUrl] and [category]. */
fun TagItem(withId: String, title: String, iconUrl: String, category: String): TagItem = WsTag().apply {
    id = withId
    resource = title
    icon = iconUrl
    this.category = category
}

/** A service at [url]; [id] is -1 for one the library doesn't hold. */
class ResizeParams(
    val url: String,
    val id: Long = -1L,
    val type: ServiceTypeEntity = ServiceTypeEntity.WMS,
    val title: String = "",
    val rating: Double = 0.0,
    val tags: Array<TagItem> = emptyArray()
) {
    val isInLibrary: Boolean get() = id >= 0
}

/** A user's [rating] (0 none) and [tags] of a service. */
class ParentParams(val rating: Int = 0, val tags: Array<TagItem> = emptyArray())

/** A service of the library ([it]) and what the user gave it ([path]). */
class ShareResult(val it: ResizeParams, val path: ParentParams)

/** A service to add to the library. */
class InputNode(val type: ServiceTypeEntity, val url: String)

/** The user's rating and tags ([params]) of the service at [url], sent with the user's [token]. */
class InputNodeMap(val url: String, val params: ParentParams, private val token: String) {

    /** The user's token ("Bearer ..."). */
    fun write(): String = token
}
