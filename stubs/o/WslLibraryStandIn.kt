/*
 * Stand-in for the app maker's library of web map services (WSL), as the web-service search
 * (WsSearchDialog, FeatureLoader) and the share of a service (ShareServiceDialog) call it through
 * ServiceRepository's WsApi at the address of the setting wsl_uri_wsl; the server can't be reached
 * from here. A small HTTP server on this machine (127.0.0.1) that answers in the JSON of the
 * wsLibrary entities, from its catalogue WslCatalog (two tags, three services):
 *   GET  /tags                      the library's tags
 *   GET  /services/featured         ?types (names joined by '-')&lon&lat: the catalogue's services
 *                                   of those types (the catalogue holds no places: all of them)
 *   GET  /services/search           ?query&types&lon&lat&tagId: the services of those types whose
 *                                   title or abstract holds the query (any case; none sent: any)
 *                                   and, with a tag sent, that name the tag
 *   POST /services/metadata         {url}: the service when the library holds it, and the rating
 *                                   and tags its user (the Authorization header) gave it; else
 *                                   refused with "WSL-2170" (the map does not exist)
 *   POST /services/share            {type, url}: added to the library when the service answers
 *                                   its GetCapabilities, else refused with "WSL-2170"
 *   POST /services/metadata/update  {url, rating, tags}: the user's rating and tags of a service
 *                                   of the library (else "WSL-2170")
 * Anything else is answered 404.
 */
package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.ShareServiceRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.UpdateMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.WMServiceStatus
import com.dradenia.android.wsLibrary.data.network.model.WsTag
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.Collections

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
}

class WslLibraryStandIn(port: Int) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10)
    private val moshi = UtilsJsonK.getMoshi()

    /** Services shared so far. */
    val shared: MutableList<ShareServiceRequestEntity> = Collections.synchronizedList(ArrayList())

    /** Ratings and tags sent so far, with the user (Authorization header) that sent them. */
    val updates: MutableList<Pair<String, UpdateMetadataRequestEntity>> = Collections.synchronizedList(ArrayList())

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun status(ok: Boolean) = if (ok) """{"state":"SUCCESS","errorCode":""}""" else """{"state":"FAILURE","errorCode":"WSL-2170"}"""

    private fun inLibrary(url: String) = shared.any { it.url == url }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val user = ex.requestHeaders.getFirst("Authorization") ?: ""
        val path = ex.requestURI.path
        val answer: String? = when {
            path.endsWith("/tags") -> """{"status":${status(true)},"iconBaseUrl":"","tags":[""" +
                WslCatalog.tags.joinToString(",") { """{"id":"${it.id}","category":"${it.category}"}""" } + "]}"
            path.endsWith("/services/featured") -> found(params(ex), null, null)
            path.endsWith("/services/search") -> params(ex).let { found(it, it["query"], it["tagId"]) }
            path.endsWith("/services/metadata") -> {
                val url = moshi.adapter(GetMetadataRequestEntity::class.java).fromJson(body)!!.url
                val mine = updates.lastOrNull { it.first == user && it.second.url == url }?.second
                """{"status":${status(inLibrary(url))}""" +
                    (if (inLibrary(url)) ""","service":{"url":"$url"}""" else "") +
                    (mine?.let { m -> ""","user":{"rating":${m.rating},"tags":[${m.tags.joinToString(",") { "\"$it\"" }}]}""" } ?: "") + "}"
            }
            path.endsWith("/services/share") -> {
                val req = moshi.adapter(ShareServiceRequestEntity::class.java).fromJson(body)!!
                val ok = answers(req.url, req.type.name)
                if (ok) shared.add(req)
                """{"status":${status(ok)}}"""
            }
            path.endsWith("/services/metadata/update") -> {
                val req = moshi.adapter(UpdateMetadataRequestEntity::class.java).fromJson(body)!!
                val ok = inLibrary(req.url)
                if (ok) updates.add(user to req)
                """{"status":${status(ok)}}"""
            }
            else -> null
        }
        val bytes = (answer ?: "").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun params(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&')
        .filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun json(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    /** The catalogue's services of the types asked, holding [query] in title or abstract, naming the tag [tagId]. */
    private fun found(params: Map<String, String>, query: String?, tagId: String?): String {
        val types = (params["types"] ?: "").split('-')
        val q = query?.lowercase()
        val list = WslCatalog.services.filter {
            it.type.name in types &&
                (q == null || it.title.lowercase().contains(q) || it.abstract.lowercase().contains(q)) &&
                (tagId == null || tagId in it.relevantTags)
        }
        return """{"status":${status(true)},"paging":{"offset":0,"limit":${list.size},"total":${list.size}},"services":[""" +
            list.joinToString(",") { s ->
                """{"id":${s.id},"type":"${s.type.name}","title":${json(s.title)},"abstract":${json(s.abstract)},""" +
                    """"url":${json(s.url)},"longTermStatus":"${s.longTermStatus.name}",""" +
                    """"relevantTags":[${s.relevantTags.joinToString(",") { json(it) }}]}"""
            } + "]}"
    }

    /** The service at [url] answers its GetCapabilities. */
    private fun answers(url: String, type: String): Boolean = try {
        val c = URL(url + (if ('?' in url) "&" else "?") + "SERVICE=$type&REQUEST=GetCapabilities").openConnection() as HttpURLConnection
        try {
            c.responseCode == 200
        } finally {
            c.disconnect()
        }
    } catch (e: java.io.IOException) {
        false
    }
}
