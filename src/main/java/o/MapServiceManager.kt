package o

import android.util.Xml
import com.dradenia.locus.maps.services.Type
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import kotlin.math.PI

// The app's small client of web map services (WMS and WMTS): the maps (layers) of the services the
// user added (WsServiceManager), read from each service's capabilities, and a map of them shown as
// the main map, its tiles asked from the service as GetMap images (WMS) or as the tiles of the
// layer's Web Mercator tile matrix set (WMTS). The fuller client o/MapProviderManager.kt keeps
// a service a map (WmsProvider, WmtsMapSource, with their own lists of services) drawn as an
// OfflineMapLayer; the map manager's WMS page (features/mapManager/old/MapWsChooser.java) lists these.

/** A WMTS map as a map item: its [key] is the map's ID. */
class WmtsMapItem(val key: String)

/** A map of a web map service: the layer [layer] of the service at [url]. */
class WmsMapArgs(
    val type: Type,
    val url: String,
    val layer: String,
    val title: String,
    /** Title of the service. */
    val label: String,
    /** WMTS: address of the layer's tiles, {TileMatrix}, {TileRow} and {TileCol} still to fill in. */
    val tileUrl: String = "",
    /** WMTS: identifier of the tile matrix of each zoom level of the layer's tile matrix set. */
    val matrices: Map<Int, String> = emptyMap(),
    /** Center of the layer's area (its WGS84 bounding box), null when the service gives none. */
    @Transient val center: Location2? = null,
) : java.io.Serializable {
    /** Unique ID of the map: its service's address and its layer. */
    val id: String get() = "$url#$layer"
    val uniqueId: String get() = id
    val name: String get() = title
    /** Group of the map in lists: none. */
    val group: String get() = ""
    /** Definition of the map: its service's address, as the service's document is opened by it (WmsService). */
    val definition: String get() = url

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
            } catch (e: XmlPullParserException) {
                app.Logger4.w(e, "loadMaps(), $url")
            }
        }
        return getMaps()
    }

    /** The map of ID [id], once read. */
    fun getMap(id: String): WmsMapArgs? = getMaps().firstOrNull { it.id == id }

    /** The map of ID [id] shown as the base map of [content], null for an unknown one. */
    fun createLayer(id: String, content: MapContent): MapLayer? =
        getMap(id)?.let { OnlineMapLayer(content, onlineMap(it)) }

    /** The map of ID [id] is the main map now. */
    fun isActive(id: String): Boolean = getActive()?.id == id

    /** The map of this type shown as the main map now, null for none. */
    fun getActive(): WmsMapArgs? =
        when (val map = (MapContent.current().currentMap() as? OnlineMapLayer)?.provider) {
            is WmsOnlineMap -> map.map
            is WmtsOnlineMap -> map.map
            else -> null
        }?.takeIf { it.type == type }

    /** Shows the map of ID [id] as the main map; null: the main map shows no map of this type. */
    fun setActive(id: String?) {
        val content = MapContent.current()
        if (id == null) {
            if (getActive() != null) {
                content.onOnlineMapRejected()
                content.setBaseLayer(null)
            }
            return
        }
        getMap(id)?.let { content.setOnlineMap(onlineMap(it)) }
    }

    /** Removes the service of [map] with all its maps; [full]: its maps read are dropped too. */
    fun remove(map: WmsMapArgs, full: Boolean) {
        if (getActive()?.url == map.url) setActive(null)
        WsServiceManager.remove(map.url)
        if (full) maps.remove(map.url)
    }

    /**
     * Adds the service at [url] and reads its maps: the map [id] (else the service's first) when
     * read. A map already read is refused unless [force]d ([title] is the service's own).
     */
    fun addMap(id: String, title: String, url: String, force: Boolean): LoadState<WmsMapArgs> {
        if (!force && getMap(id) != null) {
            return LoadState.Error(UiText.Plain(ResourceUtils.getString(com.dradenia.locus.core.R.string.map_was_already_added)))
        }
        WsServiceManager.addService(AppContext.context, type, url, "", "")
        try {
            maps[url] = readCapabilities(url)
        } catch (e: IOException) {
            app.Logger4.w(e, "addMap($id, $url)")
        }
        val map = getMap(id) ?: maps[url]?.firstOrNull()
            ?: return LoadState.Error(UiText.Plain(ResourceUtils.getString(com.dradenia.locus.core.R.string.problem_with_loading_wms_map)))
        return LoadState.Ready(map)
    }

    private fun readCapabilities(url: String): List<WmsMapArgs> {
        val request = Request.Builder().url(WmsOnlineMap.query(url, "SERVICE=${type.name}&REQUEST=GetCapabilities"))
        HttpClientProvider.client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("GetCapabilities of $url: ${response.code}")
            val data = response.body!!.bytes()
            // a WMS service's document is stored for the first commit's client, which opens it by its address (WmsService)
            if (type == Type.WMS) try {
                WmsProvider.instance.decodeProvider(data, "", "")
            } catch (e: Exception) {
                app.Logger4.w(e, "readCapabilities($url)")
            }
            return if (type == Type.WMTS) parseWmts(url, data.inputStream()) else parse(url, data.inputStream())
        }
    }

    /**
     * The layers of a WMTS capabilities document (Contents) that have a tile matrix set in Web
     * Mercator (EPSG:3857): each a map, its tiles asked by the layer's tile address (ResourceURL of
     * type "tile") or else by a GetTile request. The zoom level of a tile matrix follows from its
     * scale denominator (0.28 mm pixels, 256 pixels a tile).
     */
    private fun parseWmts(url: String, input: InputStream): List<WmsMapArgs> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(input, null)
        val path = ArrayList<String>()
        var service = ""
        var text = StringBuilder()
        // layers: identifier, title, style, format, template, matrix set ids
        class Layer(var id: String = "", var title: String = "", var style: String = "", var format: String = "",
                    var template: String = "", val sets: ArrayList<String> = ArrayList(), val corners: ArrayList<Double> = ArrayList())
        val layers = ArrayList<Layer>()
        // tile matrix sets: identifier -> (zoom -> matrix identifier), only those in Web Mercator
        val sets = HashMap<String, HashMap<Int, String>>()
        var set: Pair<String, HashMap<Int, String>>? = null
        var setCrs = ""
        var matrix = ""
        var scale = 0.0
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    val parent = path.lastOrNull()
                    path.add(parser.name)
                    text = StringBuilder()
                    when {
                        parser.name == "Layer" && parent == "Contents" -> layers.add(Layer())
                        parser.name == "TileMatrixSet" && parent == "Contents" -> { set = "" to HashMap(); setCrs = "" }
                        parser.name == "ResourceURL" && parent == "Layer" && layers.isNotEmpty() &&
                                (parser.getAttributeValue(null, "resourceType") == "tile" || layers.last().template.isEmpty()) ->
                            layers.last().template = parser.getAttributeValue(null, "template") ?: ""
                    }
                }
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_TAG -> {
                    val parent = path.getOrNull(path.size - 2)
                    val grand = path.getOrNull(path.size - 3)
                    val value = text.toString().trim()
                    when {
                        parser.name == "Title" && parent == "ServiceIdentification" -> service = value
                        parent == "Layer" && grand == "Contents" && layers.isNotEmpty() -> when (parser.name) {
                            "Identifier" -> layers.last().id = value
                            "Title" -> layers.last().title = value
                            "Format" -> if (layers.last().format.isEmpty() || value == "image/png") layers.last().format = value
                        }
                        (parser.name == "LowerCorner" || parser.name == "UpperCorner") && parent == "WGS84BoundingBox" &&
                                grand == "Layer" && layers.isNotEmpty() ->
                            layers.last().corners.addAll(value.split(Regex("\\s+")).mapNotNull { it.toDoubleOrNull() })
                        parser.name == "Identifier" && parent == "Style" && layers.isNotEmpty() && layers.last().style.isEmpty() ->
                            layers.last().style = value
                        parser.name == "TileMatrixSet" && parent == "TileMatrixSetLink" && layers.isNotEmpty() ->
                            layers.last().sets.add(value)
                        parser.name == "Identifier" && parent == "TileMatrixSet" && grand == "Contents" && set != null ->
                            set = value to set!!.second
                        parser.name == "SupportedCRS" && parent == "TileMatrixSet" -> setCrs = value
                        parent == "TileMatrix" && parser.name == "Identifier" -> matrix = value
                        parent == "TileMatrix" && parser.name == "ScaleDenominator" -> scale = value.toDoubleOrNull() ?: 0.0
                        parser.name == "TileMatrix" && set != null && scale > 0.0 -> {
                            set!!.second[Math.round(Math.log(SCALE_ZOOM_0 / scale) / Math.log(2.0)).toInt()] = matrix
                            scale = 0.0
                        }
                        parser.name == "TileMatrixSet" && parent == "Contents" -> {
                            if (WEB_MERCATOR.any { setCrs.endsWith(it) }) sets[set!!.first] = set!!.second
                            set = null
                        }
                    }
                    path.removeAt(path.size - 1)
                }
            }
        }
        val res = ArrayList<WmsMapArgs>()
        for (layer in layers) {
            val setId = layer.sets.firstOrNull { sets.containsKey(it) } ?: continue
            if (layer.id.isEmpty()) continue
            val tileUrl = if (layer.template.isNotEmpty()) {
                layer.template.replace("{Style}", layer.style).replace("{style}", layer.style)
                    .replace("{TileMatrixSet}", setId).replace("{Layer}", layer.id)
            } else {
                WmsOnlineMap.query(url, "SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=" +
                        java.net.URLEncoder.encode(layer.id, "UTF-8") + "&STYLE=" +
                        java.net.URLEncoder.encode(layer.style, "UTF-8") + "&TILEMATRIXSET=" +
                        java.net.URLEncoder.encode(setId, "UTF-8") + "&FORMAT=" +
                        java.net.URLEncoder.encode(layer.format.ifEmpty { "image/png" }, "UTF-8") +
                        "&TILEMATRIX={TileMatrix}&TILEROW={TileRow}&TILECOL={TileCol}")
            }
            val c = layer.corners
            res.add(WmsMapArgs(type, url, layer.id, layer.title.ifEmpty { layer.id }, service, tileUrl, HashMap(sets[setId]!!),
                if (c.size == 4) Location2((c[1] + c[3]) / 2, (c[0] + c[2]) / 2) else null))
        }
        return res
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
                    if (parser.name == "Layer") layers.add(arrayOf("", "", layers.lastOrNull()?.get(2) ?: ""))
                }
                XmlPullParser.TEXT -> text.append(parser.text)
                XmlPullParser.END_TAG -> {
                    val parent = path.getOrNull(path.size - 2)
                    when {
                        parser.name == "Title" && parent == "Service" -> service = text.toString().trim()
                        parser.name == "Name" && parent == "Layer" -> layers.last()[0] = text.toString().trim()
                        parser.name == "Title" && parent == "Layer" -> layers.last()[1] = text.toString().trim()
                        parent == "EX_GeographicBoundingBox" && layers.isNotEmpty() ->
                            layers.last()[2] = layers.last()[2].split(' ').filter { !it.startsWith(parser.name) }
                                .plus(parser.name + "=" + text.toString().trim()).joinToString(" ")
                        parser.name == "Layer" -> {
                            val (name, title, box) = layers.removeAt(layers.size - 1)
                            if (name.isNotEmpty()) res.add(WmsMapArgs(type, url, name, title.ifEmpty { name }, service, center = centerOf(box)))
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

        /** Scale denominator of zoom level 0 of Web Mercator (256 pixels of 0.28 mm a tile). */
        private const val SCALE_ZOOM_0 = 559082264.0287178

        /** Codes of Web Mercator in a tile matrix set's SupportedCRS. */
        private val WEB_MERCATOR = arrayOf("3857", "900913", "102100")

        /** Center of a WMS layer's geographic box ("westBoundLongitude=.. eastBoundLongitude=.. .."), null without one. */
        private fun centerOf(box: String): Location2? {
            val v = box.split(' ').mapNotNull { it.split('=').takeIf { p -> p.size == 2 } }
                .associate { it[0] to it[1].toDoubleOrNull() }
            val w = v["westBoundLongitude"] ?: return null
            val e = v["eastBoundLongitude"] ?: return null
            val s = v["southBoundLatitude"] ?: return null
            val n = v["northBoundLatitude"] ?: return null
            return Location2((s + n) / 2, (w + e) / 2)
        }

        /** The online map of [map]: GetMap tiles of a WMS layer, or the tiles of a WMTS layer. */
        @JvmStatic
        fun onlineMap(map: WmsMapArgs): OnlineMapProvider =
            if (map.type == Type.WMTS) WmtsOnlineMap(map) else WmsOnlineMap(map)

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

/**
 * A WMTS map as an online map: each tile of the map's grid (Web Mercator) is the tile of the same
 * column and row of the layer's tile matrix of the tile's zoom level, asked from the map's service.
 */
class WmtsOnlineMap(val map: WmsMapArgs) : OnlineMapProvider(ID_BASE + (map.id.hashCode() and 0xFFFF)) {

    init {
        minZoom = 8 + (map.matrices.keys.minOrNull() ?: 0)
        maxZoom = 8 + (map.matrices.keys.maxOrNull() ?: 18)
        title = map.title
        setProvider(map.label)
        mapType = MapTypes.Companion.xyzTiles()
        // the tile's address is put in the place of "{s}", the tile source's part of the address
        val source = TileAddress(map)
        for (params in arrayOf(tileUrls, tileLoader)) {
            params.addUrl("{s}", "{z}-8")
            params.tileSource = source
        }
    }

    /** Address of a tile: the layer's tile address with the tile's matrix, row and column. */
    private class TileAddress(private val map: WmsMapArgs) : TileSource() {
        override fun getTileUrl(x: Int, y: Int, z: Int): String {
            val matrix = map.matrices[z - 8] ?: (z - 8).toString()
            return map.tileUrl.replace("{TileMatrix}", matrix).replace("{TileRow}", y.toString())
                .replace("{TileCol}", x.toString())
        }
    }

    companion object {
        /** IDs of WMTS maps start here, away from the IDs of the app's online maps and WMS maps. */
        const val ID_BASE = 5_100_000
    }
}
