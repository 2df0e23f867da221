/*
 * Turns XML map-source files into configured online tile map providers. readMaps parses a file:
 * ProviderCollector finds each provider element, and parseMap fills one MapDefinition from its
 * attributes and, through AttributeVisitor, from its child elements. Each definition is then
 * turned into a provider by build. build checks the collected values, fills in the tile-scale
 * placeholder, and copies headers, tile sources and cache timeouts into both the download and
 * secondary settings. Validation failures are reported against the source file, and the provider
 * is dropped.
 */
package o

import java.io.File
import java.util.Hashtable
import java.util.StringTokenizer
import java.util.regex.Pattern
import app.Logger4

class MapDefinition {
    private var visible = false
    /**
     * -1 fails the id check in buildProvider, so a provider without an id attribute never builds.
     */
    private var id = -1
    private var zoomMin = -1
    private var zoomMax = -1
    private var tileSize = -1
    private val tileScales = ArrayList<TileScale>()
    /**
     * Only an upper bound is checked, so the default -1 passes validation.
     */
    private var type = -1
    private var name = ""
    private var mode = ""
    private var attribution = ""
    private var sourceId = -1
    private var background = -1
    private val headers = Hashtable<String, String>()
    private var url = ""
    private var zoomPart = ""
    private var sources = ""
    /**
     * Int.MAX_VALUE means "not set", both here and in cacheTimeoutMax; buildProvider skips either
     * value while it holds this sentinel.
     */
    private var cacheTimeout = Int.MAX_VALUE
    private var cacheTimeoutMax = Int.MAX_VALUE
    private var countries = MapTypes.defaultNames()
    private var usages = MapTypes.defaultIds()

    constructor()

    /**
     * The prefix check ignores case, so "user-agent#x" is rejected as well.
     */
    private fun isAllowedHeader(header: String): Boolean {
        return if (header.startsWith("User-Agent", true)) {
            Logger4.i(Logger4.callerTag(-1), "isExtraHeaderValid($header), not allowed")
            false
        } else true
    }

    /**
     * sourceId always follows id; no other code path sets it.
     */
    private fun setId(id: Int) {
        this.id = id
        sourceId = id
    }

    /**
     * Expects "name#value"; input such as "Referer#abc" stores Referer -> abc. Text with no '#' or
     * more than one '#' is silently ignored, and a repeated name overwrites the earlier value.
     */
    private fun addHeader(headers: String) {
        if (AttributeValidator.hasText(headers)) run {
            if (!isAllowedHeader(headers)) {
                return
            }
            val parts: List<String> = StringSplitter.split(headers, "#")
            if (parts.size != 2) {
                return
            }
            this.headers.put(parts[0], parts[1])
        }
    }

    /**
     * Any exception from validation is turned into a report against the source file, and null is
     * returned. A prohibited URL also yields null, but it is only logged, not reported.
     */
    fun build(source: MapSourceDescriptor): OnlineMapProvider? {
        try {
            return buildProvider()
        } catch (e: Exception) {
            val sb = StringBuilder()
            if (AttributeValidator.hasText(name)) {
                sb.append("Map '").append(name).append("', ")
            } else {
                sb.append("Unknown map, ")
            }
            sb.append(e.message)
            MapProblemReporter.getInstance().report(File(source.path), sb.toString())
        }
        return null
    }

    /**
     * The checks run in a fixed order, so the first failing require decides the reported message.
     */
    private fun buildProvider(): OnlineMapProvider? {
        require(id >= 1000) { "invalid ID: $id" }
        require(type <= 5) { "invalid type: $type" }
        require(AttributeValidator.hasText(name)) { "invalid name: $name" }
        require(AttributeValidator.hasText(mode)) { "invalid mode: $mode" }
        require(zoomMin >= 0 && zoomMax > 0) { "invalid zoom levels: $zoomMin, $zoomMax" }
        require(tileSize > 0) { "invalid tileSize: $tileSize" }
        // This check comes before the URL text check, so a prohibited URL returns null instead of
        // throwing.
        if (isProhibited(url)) {
            Logger4.w("generateMap(), map with url '$url' is prohibited")
            return null
        }
        require(AttributeValidator.hasText(url)) { "invalid url: $url" }
        require(AttributeValidator.hasText(zoomPart)) { "invalid zoomPart: $zoomPart" }
        var retinaMul = 1.0f
        // The local copy receives the {ts} substitution; the field keeps the raw template.
        var url = url
        if (url.contains("{ts}")) {
            // pickTileScale throws when no valid tileScale was parsed, so a {ts} URL needs at
            // least one.
            val ts: TileScale = pickTileScale(tileScales)
            retinaMul = ts.multiplier
            url = url.replace("{ts}", ts.replacement)
        }
        if (type == 5) {
            // The {c} check runs against the stored template, not the substituted local URL.
            if (!this.url.contains("{c}")) {
                throw IllegalArgumentException("invalid cooPart, missing {c} for type: 5")
            }
        }
        val mp = OnlineMapProvider(id, zoomMin, zoomMax, tileSize, url, zoomPart, type)
        mp.setVisibility(if (visible) OnlineMapProvider.Visibility.VISIBLE else OnlineMapProvider.Visibility.HIDDEN)
        mp.setTileScaleMultiplier(retinaMul)
        mp.setName(name)
        mp.setMode(mode)
        mp.setAttribution(attribution)
        mp.setSourceId(sourceId)
        mp.setCountries(countries)
        mp.setUsages(usages)
        // Uses the same 1000 threshold as the id check; smaller values leave the background unset.
        if (background >= 1000) {
            mp.setBackgroundId(background)
        }
        // The same header set is copied into both settings, so the two always send identical extra
        // headers.
        val headerNames = headers.keys()
        while (headerNames.hasMoreElements()) {
            val name = headerNames.nextElement()
            mp.downloadSettings().addHeader(name, headers.get(name))
            mp.secondarySettings().addHeader(name, headers.get(name))
        }
        if (AttributeValidator.hasText(sources)) {
            var tileSource: TileSource? = null
            // A value containing {x} or {y} is treated as a single template; a value without them
            // but with ';' becomes a server list. Anything else leaves tileSource null, and that
            // null is still passed to both settings.
            if (sources.contains("{x}") || sources.contains(
                    "{y}"
                )
            ) {
                tileSource = TileSource.UrlTemplate(sources)
            } else if (sources.contains(";")) {
                val serverParts: List<String> = StringSplitter.split(sources, ";")
                tileSource = TileSource.UrlList(serverParts.toTypedArray<String>())
            }
            mp.downloadSettings().setTileSource(tileSource)
            mp.secondarySettings().setTileSource(tileSource)
        }
        // The maximum is applied first, so the comparison below sees it. For example, max 3600 and
        // timeout 7200 leaves 3600, while timeout 600 lowers it to 600.
        if (cacheTimeoutMax != Int.MAX_VALUE) {
            mp.downloadSettings()
                .setCacheTimeout(cacheTimeoutMax, true)
        }
        if (cacheTimeout != Int.MAX_VALUE) {
            if (cacheTimeout < mp
                    .downloadSettings().getCacheTimeout()
            ) {
                mp.downloadSettings().setCacheTimeout(cacheTimeout, false)
            }
        }
        // This adds a fixed User-Agent for one host prefix directly, bypassing the header filter
        // in addHeader.
        if (url.startsWith("https://wxs.ign.fr/")) {
            mp.downloadSettings().addHeader("User-Agent", "Firefox, Tile-Viewer")
            mp.secondarySettings().addHeader("User-Agent", "Firefox, Tile-Viewer")
        }
        return mp
    }

    /**
     * Fills one definition from the child elements of a single provider node; unknown element
     * names are ignored.
     */
    internal class AttributeVisitor(mapDef: MapDefinition) :
        Node.Handler {
        private val mapDef: MapDefinition

        init {
            this.mapDef = mapDef
        }

        // nested providers are not entered
        override fun canEnter(parent: Node, id: String): Boolean {
            // Stops descent into a nested provider so its children cannot overwrite this
            // definition's values.
            return if (id.equals("provider", true)) false else true
        }

        override fun onElement(child: Node, id: String): Boolean {
            if (StringUtils.isSame(id, "attribution")) {
                mapDef.attribution = child.text.trim { it <= ' ' }
            } else if (StringUtils.isSame(id, "cacheTimeout")) {
                // Unparseable text falls back to Int.MAX_VALUE, which buildProvider treats as
                // unset.
                mapDef.cacheTimeout =
                    NumberParser.parseInt(child.text.trim { it <= ' ' }, Int.MAX_VALUE)
            } else if (StringUtils.isSame(id, "cacheTimeoutMax")) {
                mapDef.cacheTimeoutMax =
                    NumberParser.parseInt(
                        child.text.trim { it <= ' ' },
                        Int.MAX_VALUE
                    )
            } else if (StringUtils.isSame(id, "countries")) {
                // Each countries or usage element replaces the previous list instead of merging
                // with it.
                mapDef.countries = parseNames(child.text.trim { it <= ' ' })
            } else if (StringUtils.isSame(id, "extraHeader")) {
                mapDef.addHeader(child.text.trim { it <= ' ' })
            } else if (StringUtils.isSame(id, "mode")) {
                mapDef.mode = child.text.trim { it <= ' ' }
            } else if (StringUtils.isSame(id, "name")) {
                mapDef.name = child.text.trim { it <= ' ' }
            } else if (StringUtils.isSame(id, "serverPart")) {
                mapDef.sources = child.text.trim { it <= ' ' }
            } else if (StringUtils.isSame(id, "tileScale")) {
                // Reads attributes rather than element text; a missing replace attribute becomes
                // an empty string, and invalid scales are logged and dropped.
                val dpi: Int = NumberParser.parseInt(
                    child.attribute("dpi")
                )
                val multi: Float = NumberParser.parseFloat(
                    child.attribute(
                        "multi"
                    )
                )
                val replace: String? = child.attribute("replace")
                val ts = TileScale(dpi, multi, replace ?: "")
                if (ts.isValid) {
                    mapDef.tileScales.add(ts)
                } else {
                    Logger4.w("parseSingleMap(), `tileScale` not valid")
                }
            } else if (StringUtils.isSame(id, "tileSize")) {
                mapDef.tileSize = NumberParser.parseInt(
                    child.text.trim { it <= ' ' }
                )
            } else if (StringUtils.isSame(id, "usage")) {
                mapDef.usages = parseIds(child.text.trim { it <= ' ' })
            } else if (StringUtils.isSame(id, "url")) {
                mapDef.url = child.text.trim { it <= ' ' }
            } else if (StringUtils.isSame(id, "zoomMax")) {
                mapDef.zoomMax = NumberParser.parseInt(
                    child.text.trim { it <= ' ' }
                )
            } else if (StringUtils.isSame(id, "zoomMin")) {
                mapDef.zoomMin = NumberParser.parseInt(
                    child.text.trim { it <= ' ' }
                )
            } else if (StringUtils.isSame(id, "zoomPart")) {
                mapDef.zoomPart = child.text.trim { it <= ' ' }
            }
            return true
        }

        override fun onFinish(closed: Boolean) {}
    }

    /**
     * Collects every provider element it visits into the shared list, in document order, without
     * checking for duplicate ids.
     */
    internal class ProviderCollector(private val list: MutableList<MapDefinition>) :
        Node.Handler {
        override fun canEnter(parent: Node, id: String): Boolean {
            return true
        }

        override fun onElement(child: Node, id: String): Boolean {
            if (id.lowercase()
                == "provider"
            ) {
                list.add(parseMap(child))
            }
            return true
        }

        override fun onFinish(closed: Boolean) {}
    }

    private class TileScaleComparator : Comparator<TileScale> {
        override fun compare(a: TileScale, b: TileScale): Int {
            return compareValues(a.dpi, b.dpi)
        }
    }

    companion object {
        /**
         * Returns an empty list for a null or missing source, or for a name not ending in ".xml"
         * (case-insensitive).
         */
        fun readMaps(source: MapSourceDescriptor?): MutableList<MapDefinition> {
            val list: MutableList<MapDefinition> = ArrayList()
            if (source != null && source.exists()) {
                val filename = source.name.lowercase()
                if (filename.endsWith(".xml")) {
                    parseFile(source, list)
                }
            }
            return list
        }

        private fun isProhibited(url: String): Boolean {
            // The pattern is compiled on every call and matched with find, so a match anywhere
            // inside the URL counts.
            val p: Pattern = Pattern.compile("http://ec.*?\\.cdn\\.ecmaps\\.de/WmsGateway\\.ashx\\.jpg")
            return p.matcher(url).find()
        }

        private fun parseFile(source: MapSourceDescriptor, list: MutableList<MapDefinition>) {
            val cf: Node = Node(File(source.path))
            val collector: ProviderCollector = ProviderCollector(list)
            cf.traverse(collector).finish()
        }

        /**
         * Root attributes are applied only when present; otherwise the field defaults stay, which
         * for id means the later build fails.
         */
        private fun parseMap(source: Node): MapDefinition {
            val mapDef: MapDefinition = MapDefinition()
            var value: String? = source.attribute("id")
            if (value != null) {
                mapDef.setId(NumberParser.parseInt(value))
            }
            value = source.attribute("type")
            if (value != null) {
                mapDef.type = NumberParser.parseInt(value)
            }
            value = source.attribute("visible")
            if (value != null) {
                mapDef.visible = NumberParser.parseBoolean(value)
            }
            value = source.attribute("background")
            if (value != null) {
                mapDef.background = NumberParser.parseInt(value)
            }
            source.traverse(AttributeVisitor(mapDef))
            return mapDef
        }

        /**
         * Splits on commas, trims, and skips empty tokens, so "de, ,at" gives [de, at]. Empty
         * input, or input with only empty tokens, gives the defaults.
         */
        private fun parseNames(text: String): Array<String> {
            if (text.isEmpty()) {
                return MapTypes.defaultNames()
            }
            val list: MutableList<String> = ArrayList()
            val names = StringTokenizer(text, ",")
            while (names.hasMoreTokens()) {
                val token: String = names.nextToken().trim { it <= ' ' }
                if (token.isNotEmpty()) {
                    list.add(token)
                }
            }
            if (list.isEmpty()) {
                return MapTypes.defaultNames()
            }
            return list.toTypedArray<String>()
        }

        /**
         * A parseType result of 0 is treated as unrecognized and skipped, and repeats are removed
         * in first-seen order. For example, results 3, 3, 0, 5 give [3, 5]; if nothing remains,
         * the defaults are returned.
         */
        private fun parseIds(text: String): IntArray {
            if (text.isEmpty()) {
                return MapTypes.defaultIds()
            }
            val list: MutableList<Int> = ArrayList()
            val types = StringTokenizer(text, ",")
            while (types.hasMoreTokens()) {
                val token: String = types.nextToken().trim { it <= ' ' }
                val id = MapTypes.parseType(token)
                if (id != 0 && !list.contains(id)) {
                    list.add(id)
                }
            }
            if (list.isEmpty()) {
                return MapTypes.defaultIds()
            }
            val ids = IntArray(list.size)
            for (i in ids.indices) {
                ids[i] = list[i]
            }
            return ids
        }

        /**
         * Sorts the caller's list by ascending dpi in place, then walks down from the highest dpi
         * while entries are still at or above the screen density. This keeps the smallest such
         * entry, or the highest entry if none reaches the screen. For example, dpis 160/320/480
         * with screen 300 give 320, and with screen 600 give 480.
         */
        fun pickTileScale(tileScales: MutableList<TileScale>): TileScale {
            require(!tileScales.isEmpty()) { "tileScale empty" }
            if (tileScales.size > 1) {
                tileScales.sortWith(TileScaleComparator())
            }
            val screenSize: Int = ScreenMetrics.densityDpi()
            var ts: TileScale = tileScales[tileScales.size - 1]
            for (i in tileScales.indices.reversed()) {
                if (tileScales.get(i).dpi >= screenSize) {
                    ts = tileScales.get(i)
                    continue
                }
                break
            }
            return ts
        }
    }
}
