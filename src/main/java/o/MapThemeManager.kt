package o

import android.text.SpannableStringBuilder
import android.view.View
import com.dradenia.locus.core.R
import java.io.File
import java.io.FileInputStream
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.Logger4
import androidx.fragment.app.DialogFragment
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx as Attribute
import o.AppSettings as PrefsBundle
import o.AppState as Composite
import o.LocalThemeManager.ThemeLocation as ThemeKind
import o.LocalThemeManager.ThemeNames as ThemeBuilder
import o.ResourceUtils as Strings
import o.Toasts as UserMessages
import o.UiThread as ThreadUtils
import org.mapsforge.map.rendertheme.XmlRenderTheme as ThemeDefinition
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu as ThemeLayer
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture as ThemeVersion
import stubs.render.BuiltInThemes
import stubs.render.ThemeVersionLoader

class MapThemeManager : Collector(
    R.string.map_vector_theme_v3,
    R.string.map_vector_theme_desc,
    "KEY_DIA_MAP_VECTOR_V3_THEME"
) {

    var themeName = ""
        private set

    var definition: ThemeDefinition = BuiltInThemes.hikeBike()
        private set

    var themeVersion: ThemeVersion? = null
        private set(value) {
            // The previous version is disposed only when a different instance replaces it, so
            // assigning the same version again keeps it alive.
            themeVersion?.let { if (it != value) it else null }?.dispose()
            field = value
        }

    var layer: ThemeLayer? = null
        private set

    /** True while setTheme switches back to the previous theme after a failed load. */
    private var restoringTheme = false

    /**
     * Stored layer styles and overlay states, by preference key. Declared before the
     * settings are loaded in init, which fills it.
     */
    private val styleValues = HashMap<String, String>()

    init {
        load(PrefsBundle.defaultPrefs())
    }

    /**
     * Stores the style menu of the current theme and returns the items of the current style
     * together with the items of its enabled overlays.
     */
    private fun applyLayer(layer: ThemeLayer?): Set<String>? {
        this.layer = layer
        if (definition is BuiltInThemes.Custom) {
            // For custom definitions the layer must be non-null; the definition name is recorded
            // as that layer's last style.
            styleValues[lastLayerKey(layer!!)] = definition.name()
        }

        // Returns null when there is no layer, it has no overlays, or it has no name.
        if (layer == null || layer.overlays().isEmpty() || (layer.name() ?: "").isEmpty()) {
            return null
        }
        val currentStyle = currentStyle()
        if (currentStyle.isEmpty() || layer.findOverlay(currentStyle) == null) {
            return null
        }

        val layerStyleItems = HashSet(layer.findOverlay(currentStyle)!!.items())
        val overlays = styleOverlays(currentStyle())
        for (key in overlays.keys) {
            val s = layer.findOverlay(key) ?: continue
            // Overlays missing from the layer or disabled contribute no items.
            if (!overlays[key]!!) continue
            layerStyleItems.addAll(s.items())
        }
        return layerStyleItems
    }

    fun currentStyle(): String {
        val layer = layer ?: return ""

        val currentStyle = styleValues[lastLayerKey(layer)] ?: ""
        // Falls back to the layer's default style when none is stored or the stored one no longer
        // exists; a null default becomes "".
        return (if (currentStyle.isEmpty() || layer.findOverlay(currentStyle) == null)
            layer.defaultStyle() else currentStyle) ?: ""
    }

    /**
     * Gets the enabled state of every overlay of the given style, stored values override the defaults.
     */
    fun styleOverlays(style: String): Hashtable<String, Boolean> {
        val layer = layer!!
        val key = layerOverlaysKey(layer, style)

        // ensure that style is available
        val styleDefault = Hashtable<String, Boolean>()
        // An unknown style yields an empty map rather than an error.
        val s = layer.findOverlay(style) ?: run {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "getStyleMenuEnabledOverlays(), layer '$style', no longer exists"
                )
            }
            return styleDefault
        }
        for (item in s.layers()) {
            styleDefault[item.name()] = item.enabled()
        }

        // check for stored values and merge them with defaults
        val storedValue = styleValues[key]
        // Stored JSON values override the layer defaults, and a missing or empty stored value
        // leaves the defaults unchanged.
        val definedValues = JsonParser.parse(storedValue ?: "") ?: JsonObject()
        for (styleKey in definedValues.keys) {
            styleDefault[styleKey] = definedValues.get(styleKey, true)
        }
        return styleDefault
    }

    fun setStyleOverlays(style: String, menu: Hashtable<String, Boolean>) {
        val layer = layer!!
        var update = false

        // check if style in sync
        val lastLayerKey = lastLayerKey(layer)
        // A style differing from the stored one is always saved, even if the overlay states match.
        if (style != styleValues[lastLayerKey].orEmpty()) {
            update = true
            styleValues[lastLayerKey] = style
        }

        // look for changes in specific overlays
        if (!update && styleOverlays(style) == menu) {
            return
        }

        // save new styles
        val json = JsonObject()
        for (item in menu.keys) {
            json[item] = menu[item]
        }
        styleValues[layerOverlaysKey(layer, style)] = json.toJsonString()

        // redraw with current theme
        setTheme(themeName, false, true)
    }

    private fun themesKey(): String {
        // The key includes the theme name's hash, so each theme keeps its own style list, and
        // names with equal hashes share one.
        return KEY_THEMES + themeName.hashCode()
    }

    private fun lastLayerKey(layer: ThemeLayer): String {
        return KEY_LAST_LAYER + layer.name()
    }

    private fun layerOverlaysKey(layer: ThemeLayer, style: String): String {
        return KEY_LAYER_OVERLAYS + layer.name() + "_" + style
    }

    private var jobParameters: ThemeJobParameters? = null
    fun jobParameters(mapContent: MapContent): ThemeJobParameters {
        synchronized(this) {
            val scale = LocalThemeManager.instance.scale() * mapContent.displayScale()
            if (!isJobParametersValid(jobParameters, scale)) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getJobParameters(), generating new")
                }
                this.jobParameters = ThemeJobParameters(definition, scale)
            }
            return jobParameters!!
        }
    }

    private fun isJobParametersValid(params: ThemeJobParameters?, scale: Float): Boolean {
        // Cached parameters are reused only while they belong to this exact definition instance
        // and were built for exactly this scale; any new definition or scale change forces a
        // rebuild.
        return params != null && params.owner === definition && params.scale == scale
    }

    override fun getSummary(): CharSequence {
        val theme = LocalThemeManager.instance.find(themeName) ?: return ""
        val result = SpannableStringBuilder()
        result.appendTitle(theme.title(), null, 0)
        result.append(" ")
        result.append(theme.description())
        return result
    }

    override fun restore(bundle: PrefsBundle) {
        themeName = bundle.getString(KEY_THEME, "THEME_HIKE_BIKE")
        loadStyles(bundle)
        if (hasRecentLayer()) {
            // Applies the theme on the main dispatcher after 100 ms, so restore returns before any
            // theme is loaded.
            CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                delay(100)

                setTheme(themeName)
                // fall back to the built-in theme
                if (themeVersion == null) setTheme("THEME_HIKE_BIKE")
            }
        }
    }

    override fun save(bundle: PrefsBundle) {
        bundle.putString(KEY_THEME, themeName)
        // Each entry is stored as "key|value", and loadStyles skips an entry that does not split
        // into exactly two parts on '|'.
        bundle.putStringList(themesKey(), styleValues.map { "${it.key}|${it.value}" })
    }

    override fun createDialog(act: ActivityBase): DialogFragment? {
        ThemeStyleMenuDialog.refreshState().put(false)
        return ThemeStyleMenuDialog()
    }

    private fun loadStyles(bundle: PrefsBundle) {
        styleValues.clear()
        if (themeName.isNotEmpty()) {
            bundle.getStringList(themesKey()).forEach { s ->
                s.split("|").takeIf { it.size == 2 }?.let {
                    styleValues[it[0]] = it[1]
                }
            }
        }
    }

    fun reloadTheme() {
        setTheme(themeName)
    }

    fun setTheme(theme: String, apply: Boolean = true, force: Boolean = false) {
        var themePath = theme
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "setTheme($theme, $apply, $force)")
        }
        // The previous name is kept so the catch block can switch back to it when loading throws.
        val oldTheme = themeName
        try {
            val themeInfo = LocalThemeManager.instance.find(theme) ?: run {
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(warnLogger, null),
                        "setTheme($theme, $apply, $force), theme not found"
                    )
                }
                UserMessages.show(Strings.format(R.string.problem_with_X, theme))
                return
            }
            val (available, file) = LocalThemeManager.instance.prepare(themeInfo)
            if (!available) {
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(warnLogger, null),
                        "setTheme($theme, $apply, $force), unable to prepare theme"
                    )
                }
                UserMessages.show(Strings.format(R.string.problem_with_X, theme))
                return
            }
            if (file != null) {
                val builder = ThemeBuilder { it.set(theme) }
                builder.setPath(file.absolutePath)
                themePath = builder.build()
            }
            val newDefinition = loadDefinition(themePath) ?: run {
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(warnLogger, null),
                        "setTheme($theme, $apply, $force), unable to create theme def"
                    )
                }
                UserMessages.show(Strings.format(R.string.problem_with_X, theme))
                return
            }

            val nameChanged = themeName != theme
            themeName = theme
            definition = newDefinition
            // The layer is cleared here and set again by applyLayer when the loader reports the
            // new layer.
            layer = null
            if (apply) {
                // With apply=true, styles are reloaded from prefs for the new theme name,
                // discarding unsaved in-memory values.
                loadStyles(prefs())
            }
            if (force || nameChanged) {
                put(Unit)
            }

            TileRenderer.instance.refresh()
            val mapContent = AppContext.mapContent()
            // The definition has just changed, so jobParameters builds fresh parameters whose
            // owner is the new definition.
            themeVersion =
                ThemeVersionLoader.load(jobParameters(mapContent).owner) {
                    applyLayer(it)
                }
            val doneLogger = LogCategory.default
            if (doneLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(doneLogger, null), "setTheme(), done")
            }

            if (hasRecentLayer()) {
                // The recent-layer marker is cleared only after a successful load.
                LocalThemeManager.instance.clearRecent()
            }
        } catch (e: Exception) {
            val errorLogger = LogCategory.default
            if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(errorLogger, null), "setTheme($theme:, $apply, $force)")
            }
            UserMessages.showMessage(-1, e.toString())

            // restore theme from earlier
            if (!restoringTheme && oldTheme != theme) {
                restoringTheme = true
                try {
                    setTheme(oldTheme)
                } finally {
                    restoringTheme = false
                }
            }
        }
    }

    fun showStyleOverlays(c: View?, theme: LocalThemeManager.MapTheme): Boolean {
        val activity = Composite.currentActivity()!!
        val uniqueStyles = listUniqueStyles(theme)
        // A menu is shown only for more than one style and a non-null anchor view; false means the
        // theme is applied later from the menu.
        if (uniqueStyles.size > 1 && c != null) {
            ThreadUtils.post {
                val alert = Attribute(activity, c)
                val currentValues = ThemeBuilder { it.set(theme.name()) }
                val activeValues = ThemeBuilder { it.set(themeName) }

                for (i in uniqueStyles.indices) {
                    var title: CharSequence = Strings.formatStyleName(uniqueStyles[i])
                    // highlight the style that is currently in use
                    if (activeValues.id() == currentValues.id() && activeValues.style() == uniqueStyles[i]) {
                        title = ThemeFormatter.highlight(title)
                    }
                    // The per-style file is derived from the theme file name; for example,
                    // "city.xml" with the style "night" becomes "city_night.xml".
                    alert.addItem(i, title).setPath(LocalThemeManager.instance.resolve(
                        theme.name().replace(".xml", "_${uniqueStyles[i]}.xml")
                    ))
                }
                alert.setCallback { item ->
                    currentValues.setStyle(uniqueStyles[item.id().toInt()])
                    setTheme(currentValues.build())
                    true
                }
                alert.show()
            }
            return false
        }
        setTheme(theme.name())
        return true
    }

    private fun loadDefinition(theme: String): ThemeDefinition? {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "getThemeDefinition($theme)")
        }
        val path = ThemeBuilder { it.set(theme) }
        try {
            // Built-in ids map to built-in definitions; any other id is used as the directory of a
            // file theme.
            when (path.id()) {
                "THEME_CAR" -> return BuiltInThemes.car()
                "THEME_SKI" -> return BuiltInThemes.ski()
                "THEME_HIKE_BIKE" -> return BuiltInThemes.hikeBike()
                "THEME_CITY" -> return BuiltInThemes.city()
                else -> {
                }
            }
            return FileThemeDefinition(File(path.id(), path.file()), path.style())
        } catch (e: Exception) {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(warnLogger, null), "getThemeDefinition($path)")
            }
        }
        return null
    }

    private fun listUniqueStyles(theme: LocalThemeManager.MapTheme): List<String> {
        val styles = arrayListOf<String>()
        // Only directory themes are scanned; every other kind returns an empty list.
        if (theme.kind() != ThemeKind.DIRECTORY) {
            return styles
        }
        try {
            FileInputStream(File(theme.file(), theme.xmlFileName)).use { stream ->
                Node(stream).read(object : Node.Visitor {

                    override fun skip(node: Node, name: String): Boolean {
                        return true
                    }

                    override fun visit(node: Node, name: String): Boolean {
                        // "a|b|" yields a and b, because trailing empty parts are dropped; each
                        // style is kept once, in the order first seen.
                        node.attribute("style")
                            ?.takeIf { it.isNotEmpty() }
                            ?.split("\\|".toRegex())?.dropLastWhile { it.isEmpty() }
                            ?.forEach {
                                if (!styles.contains(it)) {
                                    styles.add(it)
                                }
                            }
                        return true
                    }

                    override fun visitEnd(complete: Boolean) {
                    }
                })
            }
        } catch (e: Exception) {
            // On a read error, the styles collected so far are still returned.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getThemeUniqueStyles($theme)")
            }
        }
        return styles
    }

    // The calls of the theme screen (ThemeStyleMenuDialog).

    /** True when the current theme offers a choice of layers (more than one shown in its style menu). */
    fun isThemeSupportingStyles(): Boolean = (layer?.layers?.values?.count { it.isVisible } ?: 0) > 1

    /** Style menu of the current theme, null while none is loaded. */
    fun currentTheme(): ThemeLayer? = layer

    /** Data source of the current theme. */
    fun currentThemeId(): String = themeName

    /** Same as [showStyleOverlays]: selects [theme] (or offers its styles at [view]); false while the choice is pending. */
    fun selectTheme(view: View?, theme: LocalThemeManager.MapTheme): Boolean = showStyleOverlays(view, theme)

    /** Definition the current theme is drawn with. */
    fun currentCategory(): ThemeDefinition = definition

    /** The theme and its loaded version that the tile [tileIndex] is drawn with: the same for every tile. */
    fun themeFor(tileIndex: Int): ThemeParams = ThemeParams(definition, themeVersion)

    /** Same as [styleOverlays]. */
    fun stylesFor(style: String): Hashtable<String, Boolean> = styleOverlays(style)

    /** Same as [setStyleOverlays]. */
    fun saveStyle(style: String, menu: Hashtable<String, Boolean>) = setStyleOverlays(style, menu)

    /** True while a version 3 map is shown, so its theme is needed now. */
    private fun hasRecentLayer(): Boolean = MapSources.current() is MapFileV3

    companion object {
        /** The manager of the themes of version 3 vector maps. */
        val instance: MapThemeManager by lazy { mapThemeManagerFactory() }

        private const val KEY_THEME = "KEY_S_MAP_VECTOR_MAPSFORGE_V3_THEME"
        private const val KEY_THEMES = "${KEY_THEME}_"
        private const val KEY_LAST_LAYER = "KEY_S_LAST_LAYER_ID_"
        private const val KEY_LAYER_OVERLAYS = "KEY_L_LAYER_OVERLAYS_"
    }
}

// The render theme's style menu (a theme's layers, each with its overlays) under the names used here.

/** Layers of the style menu by id. */
private fun ThemeLayer.overlays(): Map<String, XmlRenderThemeStyleLayer> = layers

/** Id of the style menu. */
private fun ThemeLayer.name(): String? = id

/** The layer [id], null if the menu has none. */
private fun ThemeLayer.findOverlay(id: String): XmlRenderThemeStyleLayer? = getLayer(id)

/** Id of the layer shown while none is chosen. */
private fun ThemeLayer.defaultStyle(): String? = defaultValue

/** Categories of the map's features the layer shows. */
private fun XmlRenderThemeStyleLayer.items(): Set<String> = categories

/** Overlays of the layer. */
private fun XmlRenderThemeStyleLayer.layers(): List<XmlRenderThemeStyleLayer> = overlays

private fun XmlRenderThemeStyleLayer.name(): String = id

/** True when the overlay is shown while not chosen otherwise. */
private fun XmlRenderThemeStyleLayer.enabled(): Boolean = isEnabled

/** Style of a built-in theme (its name), empty for other definitions. */
private fun ThemeDefinition.name(): String = (this as? BuiltInThemes.Custom)?.name() ?: ""

/** The loaded theme is no longer used. */
private fun ThemeVersion.dispose() = decrementRefCount()

private fun LocalThemeManager.MapTheme.title(): String = title

/** Where the theme comes from: its XML file, empty for a built-in theme. */
private fun LocalThemeManager.MapTheme.description(): String = xmlFileName

/** Data source of the theme (what setTheme takes). */
private fun LocalThemeManager.MapTheme.name(): String = dataSource

/** Folder of the theme (a built-in theme's id). */
private fun LocalThemeManager.MapTheme.id(): String = item

private fun LocalThemeManager.MapTheme.kind(): ThemeKind = source

/** Appends [text] bold (the title of a summary). */
private fun android.text.SpannableStringBuilder.appendTitle(text: CharSequence, color: Int?, flags: Int) =
    appendStyled(text, android.graphics.Typeface.BOLD)

/** Display scale of the map: its density. */
private fun MapContent.displayScale(): Float = AppContext.get().resources.displayMetrics.density

private fun ThemeBuilder.set(dataSource: String) = parse(dataSource)

private fun ThemeBuilder.setPath(path: String) {
    folder = path
}

private fun ThemeBuilder.id(): String = folder

private fun ThemeBuilder.file(): String = xmlFile

private fun ThemeBuilder.style(): String = style

private fun ThemeBuilder.setStyle(value: String) {
    style = value
}

private fun Attribute.addItem(id: Int, title: CharSequence): SpinnerItem = addItem(id.toLong(), title)

/** A tap on an item without its own action goes to [callback]. */
private fun Attribute.setCallback(callback: (SpinnerItem) -> Boolean) {
    filter = callback
}

private fun SpinnerItem.setPath(value: Any?) {
    path = value
}

private fun SpinnerItem.id(): Long = getId()
