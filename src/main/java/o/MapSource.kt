package o

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import java.io.IOException
import java.util.concurrent.ExecutionException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import app.Logger4
import common.AppHolder

/**
 * Abstract class which represents "raw" map source used for rendering and retrieving
 * the whole content, which is related to coverage of this source. Every map source
 * has a unique ID of this source and a title which represents name of the map.
 *
 *
 * If something is not specified in this class (like `prepare()` or displayText()),
 * it's not necessary to implement it.
 * <br></br><br></br>
 *
 * @property mapId Unique identifier for this source.
 * @property loadingMode mode which defines if tiles are loaded directly or lazily
 * @property coverage represents covered area for this source. This value must be valid.
 * @property title title for this source
 * @property subtitle short, optional description, displayed under the title
 *
**/
abstract class MapSource(val mapId: String, var loadingMode: LoadingMode) : Comparable<MapSource> {

    /**
     * Optional geometry representing coverage of this map source. Only a valid
     * geometry is accepted.
     *
     * @return geometry with map source coverage
     */
    public var coverage: Geometry? = null

        set(value) {
            // The value is kept only if its geometry passes isValid(); otherwise it is dropped
            // without a log and the previous coverage stays.
            val validGeo = GeometryFactory.validate(value)
            if (validGeo.isValid) {
                field = value
            }
        }


    /**
     *  Holds map source title
     */
    public open var title: String = ""
        get() = field
        set(value) {
            // An invalid title is only logged and the old title stays. A valid one is stored
            // trimmed, so reading it back may differ from what was set.
            if (TitleValidator.isValid(value)) {
                field = value.trim()
            } else {
                DebugLog.write("title=$value, attempt to set invalid title")
            }
        }

    /**
     * Optional map source subtitle, shown under the title
     */
    public open var subtitle: String = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Primary sort key, used for sorting.
     */
    public var primarySortKey: String = ""
        protected set(value) {
            field = TextEncoder.encode(value)
        }


    /**
     * Secondary sort key, used for sorting if primary keys are equal. It is also
     * used for looking up country information.
     */
    public var secondarySortKey: String = ""
        protected set(value) {
            field = TextEncoder.encode(value)
        }


    /** Area the map covers (same as [coverage]). */
    var geometry: Geometry?
        get() = coverage
        set(value) {
            coverage = value
        }

    /** Name of the map: its [title]. */
    open var name: String
        get() = title
        set(value) {
            title = value
        }

    /** Other-name member: [name]. */
    fun name(): String = name

    /** Category of a map file (its folder): the [primarySortKey]. */
    var category: String
        get() = primarySortKey
        protected set(value) {
            primarySortKey = value
        }

    /** Sub-category of a map file (its country or region): the [secondarySortKey]. */
    var subCategory: String
        get() = secondarySortKey
        protected set(value) {
            secondarySortKey = value
        }

    /** File name of a map deep in its folder: the [tertiarySortKey]. */
    var fileName: String
        get() = tertiarySortKey
        protected set(value) {
            tertiarySortKey = value
        }

    /**
     * Tertiary sort key.
     */
    public var tertiarySortKey: String = ""
        protected set(value) {
            field = TextEncoder.encode(value)
        }

    /**
     * Sources without a primary key sort before those with one. Two such sources are ordered by
     * title, and their secondary keys are never checked. All comparisons ignore case.
     */
    public override fun compareTo(other: MapSource): Int {

        if (!StringUtils.hasValue(primarySortKey)) {
            if (!StringUtils.hasValue(other.primarySortKey)) {
                return title.compareTo(other.title, true)
            } else {
                return -1
            }
        } else if (!StringUtils.hasValue(other.primarySortKey)) {
            return 1
        }

        var result = primarySortKey.compareTo(other.primarySortKey, true)
        if (result == 0) {
            // Equal primary keys fall through to the secondary key, then to the title.
            result = compareSecondary(other)
        }
        return result
    }

    /**
     * Same pattern as compareTo: a missing key sorts first, and a tie or two missing keys fall
     * back to the case-insensitive title.
     */
    private fun compareSecondary(other: MapSource): Int {

        if (!StringUtils.hasValue(secondarySortKey)) {
            if (!StringUtils.hasValue(other.secondarySortKey)) {
                return title.compareTo(other.title, true)
            } else {
                return -1
            }
        } else if (!StringUtils.hasValue(other.secondarySortKey)) {
            return 1
        }

        var result = secondarySortKey.compareTo(other.secondarySortKey, true)
        if (result == 0) {
            result = title.compareTo(other.title, true)
        }
        return result
    }

    /**
     * @return default zoom offset used for map source
     */
    open fun zoomOffset(): Int {
        return 0
    }

    public fun getCountryInfo(): CountryInfo? {
        // The secondary sort key doubles as the country lookup key, so changing it changes both
        // ordering and country.
        return IconLoader.getCountryByCode(secondarySortKey)
    }

    /** Name of the map as shown to the user (by default its [displayText]). */
    open fun getDisplayName(): CharSequence = displayText()

    open fun displayText(): CharSequence {
        return ""
    }

    @DrawableRes
    abstract fun iconResId(): Int


    /** What a map tells of itself: the licence using it needs. */
    class Info(private val license: License, private val label: Int = 0, private val icon: Any = 0,
               private val styles: List<MapLayerConfig>? = null) {
        fun getLicense(): License = license

        /** Id of the map provider the map is labelled with ([LabelFormatter.format]). */
        fun label(): Int = label

        /** Icon of the map. */
        fun icon(): Any = icon

        /** Layers of the map's own styles, `null` when the map offers none. */
        fun styles(): List<MapLayerConfig>? = styles

        /** Text describing the map, shown after its title (empty: none). */
        var description: CharSequence = ""

        /** Same as [description]. */
        fun description(): CharSequence = description

        /** Further facts of the map, shown in brackets after the [description] (empty: none). */
        var details: CharSequence = ""

        /** Same as [details]. */
        fun details(): CharSequence = details
    }

    /** Licence a map needs: [isRequired] when the map may be shown only with a valid licence. */
    class License(private val required: Boolean) {
        fun isRequired(): Boolean = required
    }

    /** Info of the map; by default it needs no licence. */
    open fun getInfo(): Info = Info(License(false))

    /** Same as [getInfo]. */
    fun info(): Info = getInfo()

    /**
     * Deletes the files of the map (by default nothing: a map source without files of its own).
     * @return `true` if they are gone
     */
    open fun deleteFiles(): Boolean = false

    /**
     * Should be called after creating the map source.
     */

    open fun prepare() {}

    /**
     * Prepare this map source for displaying on the map.
     *
     * @param layer will draw tiles from this map source.
     */
    @UiThread
    open fun prepare(layer: MapLayer) {}

    /**
     * Check if this map source is valid or not, so it has a valid title and coverage.
     */
    open fun isValid(): Boolean {
        if (!TitleValidator.isValid(title)) {
            DebugLog.write("isValid, invalid title: '$title'")
            return false
        }
        if (!GeometryFactory.validate(coverage).isValid) {
            DebugLog.write("isValid, invalid coverage: '$coverage'")
            return false
        }
        return true
    }

    /**
     * @return stored center of this map source, otherwise center of the coverage
     * or a default location if coverage is not defined.
     */
    public fun center(): Location2 {
        // Missing keys read as 0.0. If the pair fails the check, the coverage center is used, then
        // a default Location2.
        val x = AppSettings.storage()
            .get(getPrefsKeyCenterX(), 0.0)
        val y = AppSettings.storage()
            .get(getPrefsKeyCenterY(), 0.0)
        return if (!JtsGeometryUtils.isValid(x, y))
            coverage?.let { it.centroid().let { c -> Location2(c.latitude(), c.longitude()) } } ?: Location2()
        else Location2(y, x)
    }

    /** Same as [center]. */
    fun getCenter(): Location2 = center()

    /** Box of the [coverage], `null` without coverage. */
    fun getBounds(): GeoBounds? = coverage?.let { GeoBounds(it.minX(), it.minY(), it.maxX(), it.maxY()) }

    /** Same as [iconResId]. */
    fun getIcon(): Int = iconResId()

    /** Same as [iconResId] (map files of a version give their own icon here). */
    open fun iconRes(): Int = iconResId()

    /** Manager of the themes the source's maps are drawn with (the theme screens set it), null: none. */
    open fun themeManager(): Any? = null

    /** Same as [title]. */
    fun title(): String = title

    /** Tiles are loaded only from a map that is still valid (same as [isValid]). */
    val isEnabled: Boolean
        get() = isValid()

    /**
     * Changes map source center.
     */
    public fun setCenter(p: Location2) {
        if (PointUtils.isValid(p)) {
            AppSettings.storage().put(getPrefsKeyCenterX(), p.lon)
            AppSettings.storage().put(getPrefsKeyCenterY(), p.lat)
        } else {
            // An invalid point is stored as 0.0, the same value that is read back when nothing was
            // stored.
            AppSettings.storage().put(getPrefsKeyCenterX(), 0.0)
            AppSettings.storage().put(getPrefsKeyCenterY(), 0.0)
        }
    }

    /**
     * Getter method for prefs key, used for storing Y map center coordinate.
     */
    private fun getPrefsKeyCenterY(): String {
        // The key embeds mapId, so each source keeps its own center. Changing the format loses
        // stored centers.
        return "KEY_D_MAP_" + mapId + "_MAP_CENTER_Y"
    }

    /**
     * Getter method for prefs key, used for storing X map center coordinate.
     */
    private fun getPrefsKeyCenterX(): String {
        return "KEY_D_MAP_" + mapId + "_MAP_CENTER_X"
    }

    open fun isDirect(): Boolean {
        // && binds tighter than ||. The source is direct when ALWAYS_DIRECT, or when
        // LAZY_WHEN_SHADING while shading is off.
        return loadingMode === LoadingMode.ALWAYS_DIRECT || loadingMode === LoadingMode.LAZY_WHEN_SHADING && (!AppHolder.shadingSettings().isAnyMapEnabled())
    }

    // key combines the map ID with the zoom, x and y tile indices
    open fun tileKey(x: Int, y: Int, zoom: Int): String {
        // Each index is kept whole, split by "_", so large indices never overlap. Example:
        // zoom 5, x 17, y 11 gives "5_17_11".
        return mapId + "_" + zoom + "_" + x + "_" + y
    }

    open fun createRequest(
        layer: MapLayer, it: Calibration,
        x: Int, y: Int, zoom: Int
    ): TileImageRequest {
        val k = tileKey(x, y, zoom)
        val r = TileImageRequest(layer, k, it, x, y, zoom)
        r.updateSource(this)
        return r
    }

    @Throws(
        IOException::class,
        InterruptedException::class,
        ExecutionException::class,
        ParserConfigurationException::class,
        SAXException::class
    )
    fun fetchTile(r: TileImageRequest): TileContent {
        // fetchTile cannot be overridden, so every subclass gets this check. A request no longer
        // needed returns empty content without calling loadTile.
        if (r.isStillWanted) {
            return loadTile(r)
        } else {
            LogCategory.default.let {
                // The message is built only when the current category logs at DEBUG or finer.
                if (it.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(it, null),
                        "loadRequest($r), tile not needed anymore (zooms does not match)"
                    )
                }
            }
        }
        return TileContent.createEmpty(r.tileId)
    }

    @Throws(
        IOException::class,
        InterruptedException::class,
        ExecutionException::class,
        ParserConfigurationException::class,
        SAXException::class
    )
    abstract fun loadTile(request: TileImageRequest): TileContent

    companion object {

        /** Same as [loadingMode]. */
        fun defaultLoadingMode() = loadingMode()

        fun loadingMode() = when {
            // At 3 or more, lazy loading is forced. Below that, tiles load lazily only while
            // shading is enabled.
            `access$300`.write() >= 3 -> LoadingMode.ALWAYS_LAZY
            else -> LoadingMode.LAZY_WHEN_SHADING
        }
    }
}

/** Source of the map shown (the base layer's), null when that layer has none. */
fun MapSources.current(): MapSource? = (MapContent.current().currentMap() as? MapLayerLocal)?.source()
