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

        val layerStyleItems = HashSet(layer.findOverlay(currentStyle).items())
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
        val definedValues = JsonParser2.parse(storedValue ?: "") ?: JsonObject()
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
        val obj = JsonObject()
        for (item in menu.keys) {
            obj[item] = menu[item]
        }
        styleValues[layerOverlaysKey(layer, style)] = obj.toJsonString()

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
            val scale = MapThemeManager3.instance.scale() * mapContent.displayScale()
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

    override fun summary(): CharSequence {
        val theme = MapThemeManager3.instance.find(themeName) ?: return ""
        val result = SpannableStringBuilder()
        result.appendTitle(theme.title(), null, 0)
        result.append(" ")
        result.append(theme.description())
        return result
    }

    /**
     * Stored layer styles and overlay states, by preference key.
     */
    private val styleValues = HashMap<String, String>()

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
        // Each entry is stored as "key|value", and loadStyles requires exactly one '|' per entry,
        // so neither part may contain '|' or loading throws.
        bundle.putStringList(themesKey(), styleValues.map { "${it.key}|${it.value}" })
    }

    override fun createPreferenceWidget(opts: SettingsEnabled): PreferenceWidget<*> {
        ThemeStyleMenuDialog.refreshState().put(false)
        return ThemeStyleMenuDialog()
    }

    private fun loadStyles(bundle: PrefsBundle) {
        styleValues.clear()
        if (themeName.isNotEmpty()) {
            bundle.getStringList(themesKey()).forEach { s ->
                s.split("|").takeIf { it.size == 2 }!!.let {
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
            val themeInfo = MapThemeManager3.instance.find(theme) ?: run {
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
            val (available, file) = MapThemeManager3.instance.prepare(themeInfo)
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
                MapThemeManager3.instance.clearRecent()
            }
        } catch (e: Exception) {
            val errorLogger = LogCategory.default
            if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(errorLogger, null), "setTheme($theme:, $apply, $force)")
            }
            UserMessages.showMessage(-1, e.toString())

            // restore theme from earlier
            setTheme(oldTheme)
        }
    }

    fun showStyleOverlays(c: View?, theme: MapThemeManager3.ThemeInfo): Boolean {
        val activity = Composite.currentActivity()
        val uniqueStyles = listUniqueStyles(theme)
        // A menu is shown only for more than one style and a non-null anchor view; false means the
        // theme is applied later from the menu.
        if (uniqueStyles.size > 1 && c != null) {
            ThreadUtils.post {
                val alert = Attribute(activity, c)
                val currentValues = ThemeBuilder { it.set(theme.name()) }

                for (i in uniqueStyles.indices) {
                    var title: CharSequence = Strings.formatStyleName(uniqueStyles[i])
                    // highlight the style that is currently in use
                    if (currentValues.id() == theme.id() && currentValues.style() == uniqueStyles[i]) {
                        title = ThemeFormatter.highlight(title)
                    }
                    // The per-style file is derived from the theme file name; for example,
                    // "city.xml" with the style "night" becomes "city_night.xml".
                    alert.addItem(i, title).setPath(MapThemeManager3.instance.resolve(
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

    private fun listUniqueStyles(theme: MapThemeManager3.ThemeInfo): List<String> {
        val styles = arrayListOf<String>()
        // Only directory themes are scanned; every other kind returns an empty list.
        if (theme.kind() != ThemeKind.DIRECTORY) {
            return styles
        }
        try {
            FileInputStream(File(theme.dir(), theme.file())).use { stream ->
                Node(stream).read(object : Node.Visitor {

                    override fun skip(node: Node, f: String): Boolean {
                        return true
                    }

                    override fun visit(node: Node, f: String): Boolean {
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

                    override fun visitEnd(z: Boolean) {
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

    companion object {
        private const val KEY_THEME = "KEY_S_MAP_VECTOR_MAPSFORGE_V3_THEME"
        private const val KEY_THEMES = "${KEY_THEME}_"
        private const val KEY_LAST_LAYER = "KEY_S_LAST_LAYER_ID_"
        private const val KEY_LAYER_OVERLAYS = "KEY_L_LAYER_OVERLAYS_"
    }
}
