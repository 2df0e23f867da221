package o

import android.util.Xml
import com.dradenia.locus.maps.services.Type
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.InputStream
import kotlin.math.PI

// The app's small client of web map services (WMS): the maps (layers) of the services the user
// added (WsServiceManager), read from each service's capabilities, and a map of them shown as the
// main map, its tiles asked from the service as GetMap images. The fuller client,
// o/MapProviderManager.kt with WmsProvider, is left out of the build.

/** A map of a web map service: the layer [layer] of the service at [url]. */
class WmsMapArgs(
    val type: Type,
    val url: String,
    val layer: String,
    val title: String,
    /** Title of the service. */
    val label: String,
) : java.io.Serializable {
    /** Unique ID of the map: its service's address and its layer. */
    val id: String get() = "$url#$layer"
    val uniqueId: String get() = id
    val name: String get() = title
    /** Group of the map in lists: none. */
    val group: String get() = ""

    override fun toString(): String = "WmsMapArgs[$id]"
}

/** The maps of the web services of [type] the user added, and the one shown as the main map. */
class MapServiceManager private constructor(val type: Type) {

    private val maps = java.util.concurrent.ConcurrentHashMap<String, List<WmsMapArgs>>()

    /** Maps of the services added, as read so far ([loadMaps]). */
    fun getMaps(): List<WmsMapArgs> =
        WsServiceManager.services(type).flatMap { maps[it] ?: emptyList() }

    /** Reads the maps of every service added (their capabilities), off the main thread. */
    fun loadMaps(): List<WmsMapArgs> {
        for (url in WsServiceManager.services(type)) {
            try {
                maps[url] = readCapabilities(url)
            } catch (e: IOException) {
                app.Logger4.w(e, "loadMaps(), $url")
            }
        }
        return getMaps()
    }

    /** The map of ID [id], once read. */
    fun getMap(id: String): WmsMapArgs? = getMaps().firstOrNull { it.id == id }

    /** The map of ID [id] shown as the base map of [content], null for an unknown one. */
    fun createLayer(id: String, content: MapContent): MapLayer? =
        getMap(id)?.let { OnlineMapLayer(content, WmsOnlineMap(it)) }

    /** The map of ID [id] is the main map now. */
    fun isActive(id: String): Boolean =
        ((MapContent.current().currentMap() as? OnlineMapLayer)?.provider as? WmsOnlineMap)?.map?.id == id

    private fun readCapabilities(url: String): List<WmsMapArgs> {
        val request = Request.Builder().url(WmsOnlineMap.query(url, "SERVICE=WMS&REQUEST=GetCapabilities"))
        HttpClientProvider.client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("GetCapabilities of $url: ${response.code}")
            return parse(url, response.body!!.byteStream())
        }
    }

    /** The named layers of a capabilities document: each a map. */
    private fun parse(url: String, input: InputStream): List<WmsMapArgs> {
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        val res = ArrayList<WmsMapArgs>()
        val path = ArrayList<String>()
        // name and title of each open Layer element
        val layers = ArrayList<Array<String>>()
        var service = ""
        var text = StringBuilder()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    path.add(parser.name)
                    text = StringBuilder()
                    if (parser.name == "Layer") layers.add(arrayOf("", ""))
                }
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_TAG -> {
                    val parent = path.getOrNull(path.size - 2)
                    when {
                        parser.name == "Title" && parent == "Service" -> service = text.toString().trim()
                        parser.name == "Name" && parent == "Layer" -> layers.last()[0] = text.toString().trim()
                        parser.name == "Title" && parent == "Layer" -> layers.last()[1] = text.toString().trim()
                        parser.name == "Layer" -> {
                            val (name, title) = layers.removeAt(layers.size - 1)
                            if (name.isNotEmpty()) res.add(WmsMapArgs(type, url, name, title.ifEmpty { name }, service))
                        }
                    }
                    path.removeAt(path.size - 1)
                }
            }
        }
        return res
    }

    companion object {
        private val managers = HashMap<Type, MapServiceManager>()

        /** The manager of the services of [type]. */
        @JvmStatic
        fun get(type: Type): MapServiceManager = synchronized(managers) {
            managers.getOrPut(type) { MapServiceManager(type) }
        }
    }
}

/**
 * A WMS map as an online map: each tile of the map's grid (Web Mercator) is a GetMap image of the
 * tile's area in EPSG:3857, asked from the map's service.
 */
class WmsOnlineMap(val map: WmsMapArgs) : OnlineMapProvider(ID_BASE + (map.id.hashCode() and 0xFFFF)) {

    init {
        minZoom = 8
        maxZoom = 26
        title = map.title
        setProvider(map.label)
        mapType = MapTypes.Companion.xyzTiles()
        // the tile's area is put in the place of "{s}", the tile source's part of the address
        val url = query(map.url, "SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&LAYERS=" +
                java.net.URLEncoder.encode(map.layer, "UTF-8") +
                "&STYLES=&CRS=EPSG:3857&BBOX={s}&WIDTH=256&HEIGHT=256&FORMAT=image/png")
        for (params in arrayOf(tileUrls, tileLoader)) {
            params.addUrl(url, "{z}-8")
            params.tileSource = BoxSource
        }
    }

    /** Area of a tile in EPSG:3857 (minX,minY,maxX,maxY), the tile's zoom counted as the map code counts it. */
    private object BoxSource : TileSource() {
        override fun getTileUrl(x: Int, y: Int, z: Int): String {
            val size = 2 * EARTH_HALF / (1 shl (z - 8).coerceIn(0, 30))
            val minX = -EARTH_HALF + x * size
            val maxY = EARTH_HALF - y * size
            return String.format(java.util.Locale.ROOT, "%.3f,%.3f,%.3f,%.3f", minX, maxY - size, minX + size, maxY)
        }
    }

    companion object {
        /** IDs of WMS maps start here, away from the IDs of the app's online maps. */
        const val ID_BASE = 5_000_000

        /** Half the width of the Web Mercator world in m. */
        private const val EARTH_HALF = 6378137.0 * PI

        /** Address of the service [url] with the parameters [params]. */
        fun query(url: String, params: String): String =
            url + (if (!url.contains('?')) "?" else if (url.endsWith("?") || url.endsWith("&")) "" else "&") + params
    }
}
