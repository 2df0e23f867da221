/*
 * Stand-in for the app maker's library of web map services (WSL), as the share of a service
 * (ShareServiceDialog, ServiceRepository's WsApi at the address of the setting wsl_uri_wsl)
 * calls it; the server can't be reached from here. A small HTTP server on this machine
 * (127.0.0.1) that answers in the JSON of the wsLibrary entities:
 *   GET  /tags                      the library's tags (those of WslCatalog)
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
import com.dradenia.android.wsLibrary.data.network.model.ShareServiceRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.UpdateMetadataRequestEntity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections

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
