/*
 * Keeps the user's choice of vector map render theme and, for each theme, which style layer and
 * overlays are switched on. onLoad reads the theme id and a list of "key|value" strings into
 * storedValues, and onSave writes them back, so storedValues is the state shared by preference I/O
 * and layer selection. setTheme finds and prepares the theme, builds an XmlRenderTheme and runs a
 * RenderThemeFuture on it. While that runs, the render theme's menu callback, layerSet, records
 * the style menu and returns the categories to draw from what storedValues holds.
 * writeLayerOverlays changes storedValues and then calls setTheme again with forceReload so the
 * new selection is drawn.
 */
package o

import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.mapsforge.map.rendertheme.ExternalRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture
import java.io.File
import java.util.Hashtable
import app.Logger4
import o.AppSettings as Preferences
import o.JsonParser as JsonUtils
import o.LocalThemeManager as MapThemeManager
import o.ResourceUtils as ResourceFormatter
import stubs.render.MapGraphics
import stubs.render.BuiltInThemes as ThemeFactory

class MapVectorTheme : ThemeOption(
    R.string.map_vector_theme_v4,
    R.string.map_vector_theme_desc,
    "KEY_DIA_MAP_VECTOR_V4_THEME"
) {

    /**
     * Last RenderThemeFuture that setTheme ran. It is assigned only after a theme was built and
     * run, and onLoad reads it to decide whether to fall back to the hike and bike theme.
     */
    var themeLoadTask: RenderThemeFuture? = null
            private set

    var renderer: XmlRenderTheme? = null
        private set

    /**
     * Style menu handed over by layerSet. setTheme sets it to null before building a new render
     * theme, and currentLayerOverlays, layerOverlays and writeLayerOverlays dereference it with
     * !!, so they need a theme with layers to be loaded.
     */
    var themeLayers: XmlRenderThemeStyleMenu? = null
        private set

    var currentTheme: String = ""
        private set
    /**
     * Keys come from layerIdKey (value: chosen layer id) and overlayKeyFor (value: JSON object of
     * overlay id to on/off).
     */
    private val storedValues = HashMap<String, String>()

    init {
        setPreferences(Preferences.getDefault())
    }

    override fun onLoad(prefs: Preferences) {
        currentTheme = prefs.getString(
            "KEY_S_MAP_VECTOR_MAPSFORGE_V4_THEME",
            "THEME_V4_HIKE_BIKE"
        )
        readLayerOverlays(prefs)
        if (isAttached) {
            // setTheme runs on the IO dispatcher after a 100 ms delay, in a scope of its own with
            // a SupervisorJob.
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                delay(100)
                setTheme(currentTheme)
                // fall back to the default theme if the stored one could not be loaded
                if (themeLoadTask == null) {
                    setTheme("THEME_V4_HIKE_BIKE")
                }
            }
        }
    }

    override fun onSave(prefs: Preferences) {
        prefs.putString(
            "KEY_S_MAP_VECTOR_MAPSFORGE_V4_THEME",
            currentTheme
        )
        // Each entry is stored as "key|value". An entry whose key or value itself contains "|"
        // splits into more than two parts and is dropped by readLayerOverlays.
        val list = ArrayList<String>(storedValues.size)
        for (entry in storedValues.entries) {
            list.add(entry.key + "|" + entry.value)
        }
        prefs.putStringList(
            overlayListKey(),
            list
        )
    }

    override fun createLayerIterator(selectionContext: SelectionContext): LayerIterator<*> {
        // Clears the flag from ThemeLayerSelector.tempLayersKey() before handing out a new
        // selector.
        ThemeLayerSelector.tempLayersKey().set(false)
        return ThemeLayerSelector()
    }

    override val summaryText: CharSequence?
        get() {
            // An unknown theme id gives empty text; otherwise the title, appended with textStyle
            // 0, is followed by a space and the XML file name.
            val tl = MapThemeManager.findTheme(currentTheme)
                ?: return ""
            val sb = SpannableStringBuilder()
            sb.appendStyled(tl.title, textStyle = 0)
            sb.append(" ")
            sb.append(tl.subtitle)
            return sb
        }

    /**
     * Clears first, so values from a previous theme never carry over. Because overlayListKey
     * depends on currentTheme, each theme id reads its own list. Example: "a|b" gives
     * storedValues["a"] = "b", while "a|b|c" and "ab" are skipped.
     */
    private fun readLayerOverlays(prefs: Preferences) {
        storedValues.clear()
        if (currentTheme.length > 0) {
            val list = prefs.getStringList(overlayListKey())
            for (item in list) {
                val arr = item.split("|").takeIf { it.size == 2 } ?: continue
                storedValues[arr[0]] = arr[1]
            }
        }
    }

    fun onConfigurationChanged() {
        setTheme(currentTheme)
    }

    /**
     * Each of the three failure exits logs a warning, shows a toast and returns, leaving
     * currentTheme, renderer and themeLoadTask as they were. Any exception is logged at error
     * level and not rethrown.
     */
    fun setTheme(themeId: String, saveToStorage: Boolean = true, forceReload: Boolean = false) {
        try {
            val tl = MapThemeManager.findTheme(themeId)
            if (tl == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "setTheme($themeId, $saveToStorage, $forceReload), theme not found")
                }
                Toasts.show(
                    ResourceFormatter.format(
                        R.string.problem_with_X,
                        themeId
                    )
                )
                return
            }
            val result = MapThemeManager.prepare(tl)
            if (!result.first) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "setTheme($themeId, $saveToStorage, $forceReload), unable to prepare theme")
                }
                Toasts.show(
                    ResourceFormatter.format(
                        R.string.problem_with_X,
                        themeId
                    )
                )
                return
            } else {
                var usedThemeId: String = themeId
                // When prepare returns a directory, the id given to createThemeRenderer is
                // whatever use() returns for a ThemeFile named themeId in that directory.
                if (result.second != null) {
                    usedThemeId = MapThemeManager.ThemeFile { tp: MapThemeManager.ThemeFile -> tp.name = themeId }
                        .apply { directory = result.second!!.absolutePath }.use()
                }
                val renderer = createThemeRenderer(usedThemeId)
                if (renderer == null) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null), "setTheme($themeId, $saveToStorage, $forceReload), unable to create theme def")
                    }
                    Toasts.show(
                        ResourceFormatter.format(
                            R.string.problem_with_X,
                            themeId
                        )
                    )
                    return
                }
                // Compared before currentTheme is overwritten. A listener is notified only when
                // the id changes or forceReload is set.
                val changedThemeId = currentTheme != themeId
                currentTheme = themeId
                // Set to null so the menu of the previous theme is not used; layerSet fills it
                // again while the new theme is parsed.
                themeLayers = null
                if (saveToStorage) {
                    // Reloads storedValues for the new theme, dropping edits that were not saved.
                    // writeLayerOverlays passes false so that the values it just put into
                    // storedValues are kept.
                    readLayerOverlays(preferences)
                }
                if (forceReload || changedThemeId) {
                    notifyChanged(Unit)
                }
                TileRenderer.reset()
                // Must be set before loader.run(), because the menu callback layerSet may fire
                // while the theme is parsed and checks this.renderer for a KeyedRenderer.
                this.renderer = renderer
                val loader = RenderThemeFuture(
                    MapGraphics.graphicFactory,
                    renderer,
                    MapGraphics.displayModel
                )
                // Runs on the calling thread; themeLoadTask is assigned only after run() returns.
                loader.run()
                themeLoadTask = loader
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "setTheme(), done")
                }
                if (isAttached) {
                    MapThemeManager.release()
                }
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "setTheme($themeId, $saveToStorage, $forceReload)")
            }
        }
    }

    /**
     * The four built-in ids map to ThemeFactory themes. Any other id is treated as a file name in
     * a ThemeFile's directory and read as an ExternalRenderTheme. Every variant gets layerSet as
     * its menu callback. An exception is logged and gives null, which setTheme treats as a
     * failure.
     */
    private fun createThemeRenderer(themeId: String): XmlRenderTheme? {
        var themeRenderer: XmlRenderTheme? = null
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "getThemeDefinition($themeId)")
        }
        try {
            themeRenderer = when (themeId) {
                "THEME_V4_HIKE_BIKE" -> ThemeFactory.hikeBike().apply { setMenuCallback { menu -> layerSet(menu) } }
                "THEME_V4_CAR" -> ThemeFactory.car().apply { setMenuCallback { menu -> layerSet(menu) } }
                "THEME_V4_CITY" -> ThemeFactory.city().apply { setMenuCallback { menu -> layerSet(menu) } }
                "THEME_V4_SKI" -> ThemeFactory.ski().apply { setMenuCallback { menu -> layerSet(menu) } }
                else -> {
                    val themeFile = MapThemeManager.ThemeFile { tp: MapThemeManager.ThemeFile -> tp.name = themeId }
                    ExternalRenderTheme(
                        File(themeFile.directory, themeFile.name)
                    ) { menu -> layerSet(menu) }
                }
            }
        } catch (e: Exception) {
            val errorLogger = LogCategory.default
            if (errorLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(errorLogger, null), "getThemeDefinition($themeId)")
            }
        }
        return themeRenderer
    }

    private fun layerSet(menu: XmlRenderThemeStyleMenu?): Set<String>? {
        themeLayers = menu
        if (renderer != null) {
            if (renderer is ThemeFactory.KeyedRenderer) {
                // For a KeyedRenderer, the overlayKey() value replaces the stored layer id for
                // this menu before a layer is chosen.
                storedValues[layerIdKey(menu!!)] = (renderer as ThemeFactory.KeyedRenderer).overlayKey()
            }
        }
        // Whenever no menu, layer or usable layer id is found, null is returned.
        if (menu == null || menu.layers.isEmpty() || menu.id == null) {
            return null
        }
        val name = menu.id
        if (name.isEmpty()) {
            return null
        }
        val layerId = currentLayerOverlays()
        if (layerId.isEmpty()) {
            return null
        }
        if (menu.getLayer(layerId) == null) {
            return null
        }
        // Example: the chosen layer has categories {a, b}, and overlays give x = true and y =
        // false, where x has {c}. The result is {a, b, c}.
        val enabledAttributes = HashSet<String>(menu.getLayer(layerId).categories)
        val overlays = layerOverlays(currentLayerOverlays())
        for (key in overlays.keys) {
            val overlay = menu.getLayer(key)
            if (overlay != null) {
                if (overlays[key]!!) {
                    enabledAttributes.addAll(overlay.categories)
                }
            }
        }
        return enabledAttributes
    }

    /**
     * Uses the stored layer id only while it still names a layer of the menu; otherwise it falls
     * back to menu.defaultValue. Example: a stored "walk" that the menu no longer has gives the
     * default.
     */
    fun currentLayerOverlays(): String {
        val menu = themeLayers!!
        var layerId = storedValues[layerIdKey(menu)]
        if (layerId == null) {
            layerId = ""
        }
        if (layerId.isEmpty() || menu.getLayer(layerId) == null) {
            layerId = menu.defaultValue
        }
        return layerId
    }

    /**
     * Starts from each overlay's isEnabled in the theme XML, then lets the stored JSON override
     * it, with getBoolean defaulting to true. Stored ids that the layer lacks are added too.
     * Missing or unparsable JSON counts as an empty object. An unknown layer gives an empty table.
     */
    fun layerOverlays(layerId: String): Hashtable<String, Boolean> {
        val layers = themeLayers!!
        val layerOverlaysId = overlayKeyFor(layers, layerId)
        val overlays = Hashtable<String, Boolean>()
        val layer = layers.getLayer(layerId)
        if (layer == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getStyleMenuEnabledOverlays(), layer '$layerId', no longer exists")
            }
            return overlays
        }
        for (overlay in layer.overlays) {
            overlays[overlay.id] = overlay.isEnabled
        }
        val data = storedValues[layerOverlaysId]
        var info = JsonUtils.parseObject(data ?: "")
        if (info == null) {
            info = JsonObject()
        }
        for (key in info.keys) {
            overlays[key] = info.getBoolean(key, true)
        }
        return overlays
    }

    /**
     * Changes only storedValues; the preferences are updated later by onSave.
     */
    fun writeLayerOverlays(layerId: String, overlays: Hashtable<String, Boolean>) {
        val layers = themeLayers!!
        val keyLayerId = layerIdKey(layers)
        val changedLayerId: Boolean
        if (layerId != (storedValues[keyLayerId] ?: "")) {
            storedValues[keyLayerId] = layerId
            changedLayerId = true
        } else {
            changedLayerId = false
        }
        // The comparison runs after the layer id was stored. If nothing changed, nothing is
        // written and the theme is not applied again.
        if (changedLayerId || layerOverlays(layerId) != overlays) {
            val info = JsonObject()
            for (key in overlays.keys) {
                info.set(key, overlays[key])
            }
            storedValues[overlayKeyFor(layers, layerId)] = info.toJson()
            // saveToStorage is false, so storedValues is not reloaded, and forceReload notifies
            // listeners even though the theme id is unchanged.
            setTheme(currentTheme, false, true)
        }
    }

    /** True when the theme has layers: whether they were shown last is then kept for good. */
    fun usesStoredLayers(): Boolean = themeLayers != null

    /** Layers of the theme in use, null if it has none (or is not loaded yet). */
    fun currentLayers(): XmlRenderThemeStyleMenu? = themeLayers

    /** Data source of the theme in use. */
    fun themeId(): String = currentTheme

    /** Render theme of the theme in use: a built-in one ([ThemeFactory]) or one read from a file. */
    fun themeType(): XmlRenderTheme? = renderer

    /** Id of the layer of the theme in use (see [currentLayerOverlays]); the theme must have layers. */
    fun currentKey(): String = currentLayerOverlays()

    /** Sets the theme of the data source [themeId] (see [setTheme]). */
    fun selectTheme(themeId: String) = setTheme(themeId)

    /** Stores the layer [layerId] with its overlays switched on or off (see [writeLayerOverlays]). */
    fun storeLayerSelection(layerId: String, overlays: Hashtable<String, Boolean>) =
        writeLayerOverlays(layerId, overlays)

    /** Overlays of the layer [layerId], switched on or off (see [layerOverlays]). */
    fun savedLayers(layerId: String): Hashtable<String, Boolean> = layerOverlays(layerId)

    /**
     * The key includes currentTheme.hashCode(), so onSave and readLayerOverlays must run while
     * currentTheme holds the theme whose list they handle.
     */
    private fun overlayListKey() = "KEY_S_MAP_VECTOR_MAPSFORGE_V4_THEME_${currentTheme.hashCode()}"

    /**
     * The chosen layer is kept per style menu id, not per theme id.
     */
    private fun layerIdKey(themeLayerSet: XmlRenderThemeStyleMenu) = "KEY_S_MF4_LAST_LAYER_ID_" + themeLayerSet.id

    /**
     * Overlay switches are kept per style menu id and layer id.
     */
    private fun overlayKeyFor(themeLayerSet: XmlRenderThemeStyleMenu, layerId: String) =
        "KEY_L_MF4_LAYER_OVERLAYS_${themeLayerSet.id}_$layerId"

    companion object
}

/** Line shown under the theme's title: its XML file. */
private val MapThemeManager.MapTheme.subtitle: String
    get() = xmlFileName
