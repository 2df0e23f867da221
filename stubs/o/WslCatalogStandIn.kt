/*
 * Stand-in for the web-service catalogue server of the app's maker (WSL: the tags, the featured
 * services near a place and the search of WMS/WMTS/WFS services that FeatureLoader asks for); the
 * server can't be reached from here. It answers from a small catalogue of its own: two tags and
 * three services on this machine (127.0.0.1). A search matches a service whose title or abstract
 * holds the query (any case) and, with a tag chosen, that names the tag.
 */
package o

import com.dradenia.android.wsLibrary.data.network.model.SearchResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.WMServiceStatus
import com.dradenia.android.wsLibrary.data.network.model.WsTag

/** The stand-in's catalogue. */
internal object WslCatalog {

    val tags: Array<WsTag> = arrayOf(
        WsTag().apply { id = "ortho"; category = "imagery" },
        WsTag().apply { id = "topo"; category = "maps" })

    val services: List<ServiceEntity> = listOf(
        service(1, ServiceTypeEntity.WMS, "Orthophoto WMS", "Aerial images", "ortho"),
        service(2, ServiceTypeEntity.WMTS, "Topographic WMTS", "Topographic map tiles", "topo"),
        service(3, ServiceTypeEntity.WFS, "Roads WFS", "Road features", "topo"))

    private fun service(id: Long, type: ServiceTypeEntity, title: String, abstract: String, tag: String) =
        ServiceEntity().apply {
            this.id = id
            this.type = type
            this.title = title
            this.abstract = abstract
            this.url = "http://127.0.0.1/ws/$id"
            this.longTermStatus = WMServiceStatus.GREEN
            this.relevantTags = arrayOf(tag)
        }

    fun response(list: List<ServiceEntity>) = SearchResponseEntity().apply { services = list }
}

/** The catalogue's tags. */
class FeatureFetcher {
    fun fetch(request: Unit): FetchResult<Array<WsTag>> = FetchResult.Success(WslCatalog.tags)
}

/** The services featured near the place of the request: all of the catalogue's of the types asked. */
class InputPosition {
    fun fetch(request: HyphenBuilder.Parser): FetchResult<SearchResponseEntity> =
        FetchResult.Success(WslCatalog.response(WslCatalog.services.filter { it.type in request.types }))
}

/** The services matching a search. */
class SetReference {
    fun fetch(request: Indenter): FetchResult<SearchResponseEntity> {
        val q = request.value.lowercase()
        val found = WslCatalog.services.filter {
            it.type in request.attributes &&
                (q.isEmpty() || it.title.lowercase().contains(q) || it.abstract.lowercase().contains(q)) &&
                (request.selected.isEmpty() || request.selected in it.relevantTags)
        }
        return FetchResult.Success(WslCatalog.response(found))
    }
}
