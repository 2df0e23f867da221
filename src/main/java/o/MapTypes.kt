package o

import com.dradenia.locus.core.R
import java.util.Locale

// type ids: 1 general, 2 hiking, 3 cycle, 4 city, 5 road, 6 transport,
// 7 aero, 8 photo, 9 ski, 10 nautical, 11 overlay, 12 topo
object MapTypes {
    const val DEFAULT_VALUE = 8

    /** Lowest zoom level of the maps, as the map code counts zoom (URL zoom + 8). */
    val minLevel: Int
        get() = ResourceUtils.integer(R.integer.param_maps_online_zoom_min)

    /** Highest zoom level of the maps. */
    val maxLevel: Int
        get() = ResourceUtils.integer(R.integer.param_maps_online_zoom_max)

    /** Zoom levels of the default tile grid. */
    object DEFAULT {
        fun minIndex(): Int = minLevel

        fun maxIndex(): Int = maxLevel
    }

    /**
     * These vals are resolved once, on first use of the object, and keep that text afterwards.
     */
    val outdoorName = "OSM - " + ResourceUtils.string(R.string.outdoor)
    val otherName = "OSM - " + ResourceUtils.string(R.string.other)

    val subdomains1to3 = TileSource.Subdomains(arrayOf("1", "2", "3"))
    val subdomains0to3 = TileSource.Subdomains(arrayOf("0", "1", "2", "3"))
    val subdomains1to4 = TileSource.Subdomains(arrayOf("1", "2", "3", "4"))
    val subdomainsAbc = TileSource.Subdomains(arrayOf("a", "b", "c"))
    val subdomainsAbcd = TileSource.Subdomains(arrayOf("a", "b", "c", "d"))

    /**
     * Zero is the "no type" id. appendTypes skips it, and typeFromName returns it for unknown
     * names.
     */
    /** Servers of the UMP tiles. */
    fun umpTileSource(): TileSource = subdomains1to3

    /** Group of outdoor maps made from OpenStreetMap data. */
    fun defaultGroup(): String = outdoorName

    /** Countries of maps of the whole world. */
    fun allCountries(): Array<String> = worldCountries

    /** Countries of maps of the whole world. */
    fun countryList(): Array<String> = worldCountries

    /** Servers a to c of a map ("{s}" of its URL). */
    fun tileSource(): TileSource = subdomainsAbc

    /** Group of transport maps made from OpenStreetMap data. */
    fun transportName(): String = "OSM - " + ResourceUtils.string(R.string.map_type_transport)

    /** State of a map once it is set up: offered to the user. */
    fun defaultState(): OnlineMapProvider.State = OnlineMapProvider.State.VISIBLE

    /** Servers 1 to 4 of a map ("{s}" of its URL). */
    fun getTileSource(): TileSource = subdomains1to4

    /** Servers of the Visicom tiles. */
    fun visicomTileSource(): TileSource = subdomainsAbc

    /** Servers of the Turistautak tiles. */
    fun turistautakTileSource(): TileSource = subdomainsAbc

    /** Servers a to d of a map ("{s}" of its URL). */
    fun defaultTileSource(): TileSource = subdomainsAbcd

    /** Categories of a map that names none. */
    fun defaultTypeIds(): IntArray = defaultTypeIds

    /** Values shared by the maps made from OpenStreetMap data. */
    object Companion {

        /** Name of their provider group. */
        fun openStreetMap(): String = otherName

        /** Countries they cover. */
        fun openStreetMapTerms(): Array<String> = worldCountries

        /** Type of maps addressed by x, y and zoom with rows from the top. */
        fun xyzTiles(): Int = 0
    }

    /** Name of the provider of outdoor maps made from OpenStreetMap data. */
    fun defaultName(): String = outdoorName

    val defaultTypeIds = intArrayOf(
        0
    )

    val unspecifiedName = ResourceUtils.string(R.string.unspecified)
    val typeIds = intArrayOf(17, 18, 19, 20)
    val worldCountries = arrayOf("World")
    /**
     * appendNames skips unspecifiedName, so this array formats to empty text.
     */
    val unspecifiedCountries = arrayOf(unspecifiedName)

    val zoomMin = ResourceUtils.integer(R.integer.param_maps_online_zoom_min)
    val zoomMax = ResourceUtils.integer(R.integer.param_maps_online_zoom_max)

    /**
     * Types 1, 4 and 12 share the city icon. Any other id outside 1–12 returns 0 rather than a
     * drawable.
     */
    fun iconForType(type: Int): Int {
        return when (type) {
            4 -> R.drawable.ic_type_city
            2 -> R.drawable.ic_type_tourist
            3 -> R.drawable.ic_type_cycle
            1 -> R.drawable.ic_type_city
            5 -> R.drawable.ic_type_car
            6 -> R.drawable.ic_type_bus
            7 -> R.drawable.ic_type_aero
            8 -> R.drawable.ic_photo
            9 -> R.drawable.ic_type_downhill_skiing
            10 -> R.drawable.ic_type_rowing
            11 -> R.drawable.ic_map_overlay
            12 -> R.drawable.ic_type_city
            else -> 0
        }
    }

    /**
     * Any id outside 1–12, including 0, gets the "unspecified" text.
     */
    fun nameForType(type: Int): String {
        return when (type) {
            4 -> ResourceUtils.string(R.string.map_type_city)
            2 -> ResourceUtils.string(R.string.map_type_hiking)
            3 -> ResourceUtils.string(R.string.map_type_cyclo)
            1 -> ResourceUtils.string(R.string.map_type_general)
            5 -> ResourceUtils.string(R.string.map_type_road)
            6 -> ResourceUtils.string(R.string.map_type_transport)
            7 -> ResourceUtils.string(R.string.map_type_aero)
            8 -> ResourceUtils.string(R.string.map_type_photo)
            9 -> ResourceUtils.string(R.string.map_type_ski)
            10 -> ResourceUtils.string(R.string.map_type_nautical)
            11 -> ResourceUtils.string(R.string.map_type_overlay)
            12 -> ResourceUtils.string(R.string.map_type_topo)
            else -> ResourceUtils.string(R.string.unspecified)
        }
    }

    fun typeFromName(typeName: String?): Int {
        if (typeName != null) {
            // Trimming drops leading and trailing whitespace and control characters. Locale.ROOT
            // keeps lowercasing independent of the device language.
            return when (typeName.trim { it <= ' ' }.lowercase(Locale.ROOT)) {
                "city" -> 4
                "hiking" -> 2
                "cycle" -> 3
                "general" -> 1
                "road" -> 5
                "transport" -> 6
                "aero" -> 7
                "photo" -> 8
                "ski" -> 9
                "nautical" -> 10
                "overlay" -> 11
                "topo" -> 12
                else -> 0
            }
        }
        return 0
    }

    fun formatNames(names: Array<String>, useHtml: Boolean): CharSequence? {
        return appendNames(StringBuilder(), names, useHtml)
    }

    fun appendNames(
        sb: StringBuilder,
        names: Array<String>,
        useHtml: Boolean
    ): CharSequence? {
        // The separator test uses the position of the last shown entry, so skipped entries at the
        // end leave none. For example, ["Chile", unspecifiedName] gives "Chile".
        val last = names.indexOfLast { it != unspecifiedName }
        for (i in names.indices) {
            val name = names[i]
            if (name == unspecifiedName) {
                continue
            }

            if (useHtml) {
                val flag = CountryRepository.flagPath(name)
                // The flag image and its three non-breaking spaces are added only when flagPath
                // yields text.
                if (StringUtils.hasText(flag)) {
                    sb.append("<img src=\"").append(flag).append("\">")
                    sb.append("&nbsp;&nbsp;&nbsp;")
                }
                sb.append(name)
                if (i < last) {
                    sb.append("<br />")
                }
            } else {
                sb.append(name)
                if (i < last) {
                    sb.append(", ")
                }
            }
        }

        return HtmlFormatter.format(sb.toString())
    }

    fun formatTypes(types: IntArray): StringBuilder {
        return MapTypes.appendTypes(StringBuilder(), types)
    }

    private fun appendTypes(
        sb: StringBuilder,
        types: IntArray
    ): StringBuilder {
        // Same separator rule as appendNames. For example, [5, 0] gives the road name alone.
        val last = types.indexOfLast { it != 0 }
        for (i in types.indices) {
            val type = types[i]
            if (type == 0) {
                continue
            }

            sb.append(nameForType(type))
            if (i < last) {
                sb.append(", ")
            }
        }

        return sb
    }
}
