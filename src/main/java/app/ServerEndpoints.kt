package app

import o.AppContext
import java.net.MalformedURLException
import java.net.URL

/**
 * Addresses of the app maker's servers, from the resources: the app's server ("server_uri_base")
 * and the server of the elevation (HGT) files ("hgt_uri_base", its mirror "hgt_uri_mirror").
 */
class ServerEndpoints private constructor() {

    /** Address of the zipped HGT file of the area [name] ("N49E016"), on the mirror if [mirror]. */
    fun hgtUrl(name: String, mirror: Boolean): URL? {
        val base = string(if (mirror) com.dradenia.locus.core.R.string.hgt_uri_mirror else com.dradenia.locus.core.R.string.hgt_uri_base)
        return url(base.trimEnd('/') + "/" + name + ".hgt.zip")
    }

    /** Address of the app's server for the path [hierarchy], with the query [params]. */
    fun urlFor(hierarchy: Array<String>, params: Map<String, String>?): URL {
        val sb = StringBuilder(string(com.dradenia.locus.core.R.string.server_uri_base).trimEnd('/'))
        for (part in hierarchy) {
            sb.append('/').append(part)
        }
        if (!params.isNullOrEmpty()) {
            sb.append('?').append(params.entries.joinToString("&") {
                java.net.URLEncoder.encode(it.key, "UTF-8") + "=" + java.net.URLEncoder.encode(it.value, "UTF-8")
            })
        }
        return URL(sb.toString())
    }

    /** Address of the app's server. */
    fun defaultUrl(): URL = URL(string(com.dradenia.locus.core.R.string.server_uri_base))

    private fun string(resId: Int): String = AppContext.context.getString(resId)

    private fun url(text: String): URL? = try {
        URL(text)
    } catch (e: MalformedURLException) {
        null
    }

    companion object {
        private val instance = ServerEndpoints()

        fun get(): ServerEndpoints = instance
    }
}
