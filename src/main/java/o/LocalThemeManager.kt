package o

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.Logger4
import o.IntentHelper as DocumentViewer
import com.dradenia.android.library.core.gui.DialogFragmentEx as HtmlViewer
import o.Dialogs as DialogShower
import o.FileEntry as ThemeFolder
import o.IconFactory as IconBuilder
import o.Node as XmlParser
import o.Spans as SpanUtils
import o.ThemeColors as AppColors
import o.MapLayerConfig as StyleLayer
import o.VectorThemeChoice as MapThemeManager
import o.VectorThemeChoice as MapVectorTheme

/**
 * Manager for themes found locally on the device.
 */
object LocalThemeManager {
    private var scale: Float = 0f

    /**
     * Declared before init so it exists before any MapTheme created during startup reads it as its
     * default icon.
     */
    private val defaultIcon: Drawable =
        IconBuilder.from(R.drawable.ic_map_theme).tint(AppColors.iconTint()).build()

    init {
        // Called with false so the initial scale is read without triggering a redraw while the
        // object is still initialising.
        applyScale(false)
    }

    /**
     * Update current theme scale after user preference change.
     */
    fun updateScale() {
        // The getter is resolved and invoked by reflection. A failure rethrows the wrapped cause,
        // such as the target of an InvocationTargetException, instead of the reflection wrapper.
        val systemScale = try {
            Class.forName("o.access\$300")
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(null) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        Dimens.setScale(systemScale, scale)

        // invalidating vector layer styling
        var isChanged = false
        // Any local layer means the vector styling depends on scale, so a redraw is enough.
        // Otherwise cached tiles are invalidated instead.
        AppContext.mapContent().forEachLayer { layer ->
            if (layer is MapLayerLocal) {
                isChanged = true
            }
        }

        // redraw layers
        if (isChanged) {
            AppContext.mapContent().redraw()
        } else {
            TileCacheManager.invalidate(true)
        }

        // A second redraw runs once after 1000 ms on the Timer's own thread, in addition to the
        // immediate one.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                AppContext.mapContent().redraw()
                timer.cancel()
            }
        }, 1000L)
    }

    /**
     * What vector maps are drawn with changed (a map's language): cached vector tiles are dropped
     * and the map is drawn again.
     */
    fun notifyChanged() {
        TileCacheManager.invalidate(true)
        AppContext.mapContent().redraw()
    }

    fun getScale(): Float = scale

    /** This manager (the call form the theme settings use). */
    val instance: LocalThemeManager
        get() = this

    /** Same as [getScale]. */
    fun scale(): Float = getScale()

    /** Same as [findTheme]. */
    fun find(dataSource: String): MapTheme? = findTheme(dataSource)

    /** Same as [prepareThemeForUsage] for use (not a preview). */
    fun prepare(theme: MapTheme): Pair<Boolean, File?> = prepareThemeForUsage(theme)

    /** A theme is loaded: the theme last prepared for a preview is no longer needed, its folder is emptied. */
    fun clearRecent() {
        FileUtils.deleteFile(AppDirs.getDirCache(AppDirs.CacheDir.MAP_THEMES_TEMP), false)
    }

    /** Path of the file [name] in the themes folder ([getThemeLocation]). */
    fun resolve(name: String): String = File(getThemeLocation()!!.path()!!, name).path

    fun applyScale(isUpdate: Boolean) {
        // The preference is a percentage, so 150 becomes 1.5f.
        scale = (PrefsRegistry.mapScale().numberValue() as Number).toFloat() / 100f
        if (isUpdate) {
            updateScale()
        }
    }

    /**
     * The text scale of vector maps changed: read it again ([applyScale]), and with [isUpdate]
     * draw the maps again with it.
     */
    fun refresh(isUpdate: Boolean) = applyScale(isUpdate)

    /**
     * Open theme settings for given active layer.
     */
    fun openThemeSettings(end: BaseActivity) {
        val contentState = AppContext.mapContent()

        val layers = getStyleableLayers(contentState)

        // check if can handle this event
        if (layers.isEmpty()) {
            ToastHelper.showToast(R.string.no_themable_map_visible)
            return
        }

        // check how to theme properties should be opened
        if (layers.size > 1) {
            // there is more layers visible, we have to call layers select menu
            end.openFragment(
                LayerListFragment::class.java,
                end.isLargeScreen()
            )
            return
        }

        // only one layer is visible - we just call theme options for that layer
        openStyleExtra(end, selectedThemeLayer = layers[0])
    }

    /**
     * Try to open style extra for given style.
     * @param end                   activity used to open the screen
     * @param bundle                bundle data
     * @param selectedThemeLayer    theme layer selected
     */
    fun openStyleExtra(
        end: BaseActivity,
        bundle: Bundle? = null,
        selectedThemeLayer: MapLayer
    ) {
        val extra: Any? = getStyleExtra(selectedThemeLayer)

        if (extra is StyleExtra) {
            // style extra loaded
            val bundleTmp = when (bundle) {
                null -> Bundle()
                else -> Bundle(bundle)
            }
            bundleTmp.putInt("index", MapContent.current().layerIndex(selectedThemeLayer))
            end.openFragment(
                ThemeLayerDialog::class.java,
                bundleTmp,
                end.isLargeScreen()
            )
            return
        }
        if (extra is MapFileV3) {
            end.openFragment(
                ThemeStyleMenuDialog::class.java,
                bundle,
                end.isLargeScreen()
            )
            return
        }
        // Any other non-null extra opens nothing.
        if (extra is MapFileV4) {
            // new map file v4
            end.openFragment(
                ThemeLayerSelector::class.java,
                bundle,
                end.isLargeScreen()
            )
        }
    }

    /**
     * Get list of map layers where styles can be applied.
     */
    fun getStyleableLayers(contentState: MapContent): List<MapLayer> {
        val layers = ArrayList<MapLayer>()
        logDebug(LogCategories.mapsCore) { "getStyleableLayers($contentState)" }
        contentState.forEachLayer { layer ->
            if (getStyleExtra(layer) != null) {
                layers.add(layer)
            }
        }
        logDebug(LogCategories.mapsCore) {
            "getStyleableLayers($contentState), found: ${layers.joinToString()}"
        }
        return layers
    }

    /**
     * Layers of [contentState] on which a style can be set (as [getStyleableLayers]).
     */
    fun layersOf(contentState: MapContent): List<MapLayer> = getStyleableLayers(contentState)

    /**
     * What [checkLayer] looks at: STYLE_AND_LAYER, the style sources of the layer and the layer.
     */
    enum class CheckType { STYLE_AND_LAYER }

    /**
     * Row of the layer list for [layer]: the title of its style source (else of the layer) with the
     * layer as payload; null when no style can be set on the layer.
     */
    fun checkLayer(layer: MapLayer, type: CheckType): ItemError? {
        val extra = getStyleExtra(layer) ?: return null
        val title = (extra as? StyleExtra)?.title ?: layer.title()
        return ItemError(title, layer)
    }

    /**
     * Opens the style screen of [layer] (as [openStyleExtra]).
     */
    fun updateLayer(activity: TaskActivity, layer: MapLayer) {
        openStyleExtra(activity, selectedThemeLayer = layer)
    }

    /**
     * Look at different style sources and create source information
     * about layer - its title or detailed list of possible style values.
     * @return <b>null</b> if layer do not need "themable" source
     */
    fun getStyleExtra(layer: MapLayer): Any? {
        logDebug(LogCategories.mapsCore) { "getStyleExtra($layer)" }

        // Sources are tried in this order: online styles, local source styles, style layers of a
        // vector file source, and finally the raw MapFileV3/V4 source. The return type is Any?
        // because of that last case.
        if (layer is OnlineMapLayer) {
            // first we process online layer
            val info = layer.sourceInfo()
            val styles = info.styles()

            if (styles != null) {
                // online layer with available styles
                return StyleExtra(
                    layer,
                    LabelFormatter.format(info.label()),
                    info.icon(),
                    styles
                )
            }
        }

        if (layer is MapLayerLocal) {
            // process local layer
            val source = layer.source() ?: return null

            val info = source.info()
            val styles = info.styles()

            if (styles != null) {
                // offline layer with available styles
                return StyleExtra(
                    layer,
                    LabelFormatter.format(info.label()),
                    info.icon(),
                    styles
                )
            }

            // check if this source is Mapsforge based File source
            val sourceList: List<StyleLayer>? = when (source) {
                is OfflineMapSource -> {
                    source.styleLayers()
                }
                is MapSourceGroup -> {
                    source.styleLayers()
                }
                else -> {
                    null
                }
            }

            // An empty style-layer list counts as none, so the check falls through to the
            // file-version cases.
            if (!sourceList.isNullOrEmpty()) {
                // vector file source
                return StyleExtra(
                    layer,
                    source.title(),
                    source.iconRes(),
                    sourceList
                )
            }
            if (source is MapFileV3) {
                return source
            }
            if (source is MapFileV4) {
                return source
            }
        }

        return null
    }

    /**
     * Style source of [layer] (as [getStyleExtra]): null when no style can be set on it.
     */
    fun layerKind(layer: MapLayer): Any? = getStyleExtra(layer)

    /**
     * Get folder where custom themes are located or should be stored.
     */
    fun getThemeLocation(): ThemeFolder? {
        // Themes live in the "_themes" subfolder of the vector maps folder. A null result means no
        // folder is configured, and callers using "!!" then throw.
        return PrefsRegistry.vectorMapsFolder().subFolder("_themes")
    }

    /**
     * Get custom themes from the folder enabled by user.
     *
     * @param versions subset of all theme versions to check
     * @return This method always returns a value.
     */
    suspend fun getThemesExternal(versions: Array<ThemeVersion>): List<MapTheme> {
        val list = ArrayList<MapTheme>()

        // detect theme location
        val indent = getThemeLocation()?.takeIf { it.exists() }
        // A missing or nonexistent theme folder yields an empty list, not an error.
        if (indent == null) {
            logWarn(LogCategories.mapsCore) {
                "getThemesExternal($versions), unable to detect themes directory"
            }
            return list
        }

        // detect all possible files
        val files = indent.listFiles()
        if (files.isEmpty()) {
            logDebug(LogCategories.mapsCore) {
                "getThemesExternal($versions), dir $indent seems to be empty"
            }
            return list
        }

        // detect contents
        withContext(Dispatchers.IO + SupervisorJob()) {
            for (file in files) {
                val path = file.path() ?: continue
                list.addAll(getThemes(path))
            }
        }

        // filter out not required themes
        val filteredCustomThemes = list.toTypedArray().filter {
            // An empty versions array disables the filter.
            versions.isEmpty() || versions.contains(it.version)
        }
        logDebug(LogCategories.mapsCore) {
            "getThemesExternal(), sorted: ${filteredCustomThemes.joinToString()}"
        }

        // and sort by title
        return filteredCustomThemes.sortedWith(compareBy { it.title })
    }

    /**
     * Prepare a list of themes available in the given data source.
     *
     * @param dataSource a map source
     * @return a list of themes (never returns a null reference)
     */
    fun getThemes(dataSource: String): List<MapTheme> {
        val list = ArrayList<MapTheme>()

        // check default themes
        val item = when (dataSource) {
            "THEME_CAR",
            "THEME_SKI",
            "THEME_V4_CITY",
            "THEME_HIKE_BIKE",
            "THEME_V4_CAR",
            "THEME_V4_SKI",
            "THEME_V4_HIKE_BIKE",
            "THEME_CITY" -> getTheme(dataSource)
            else -> null
        }
        if (item != null) {
            logDebug(LogCategories.mapsCore) { "getThemes(.), adding: ${item.title}" }
            list.add(item)
            return list
        }

        try {
            // collect data and ensure theme folder
            val file = File(ThemeFolder(dataSource).path()!!)
            val folderTheme = File(getThemeLocation()!!.path()!!)
            logDebug(LogCategories.mapsCore) { "getThemes($dataSource), testing: ${file.absolutePath}" }

            // check if we have directory or old compressed theme
            if (FileUtils.isDirectory(file)) {
                // read all XML files in the folder
                for (fileTheme in FileUtils.listFiles(file, "xml")) {
                    val theme = getTheme(
                        ThemeNames {
                            // Stored folders are relative to the theme root, so getTheme can
                            // rebuild the path from getThemeLocation.
                            it.folder = file.toRelativeString(folderTheme)
                            it.xmlFile = fileTheme.name
                        }.build()
                    )
                    if (theme != null) {
                        logDebug(LogCategories.mapsCore) { "getThemes(.), adding: ${theme.title}" }
                        list.add(theme)
                    }
                }
            } else if (FileUtils.isFile(file)) {
                if (FileExtensionSets.matches(file.absolutePath, FileExtensionSets.zipArchives())) {
                    // external theme, compressed into ZIP file
                    ZipReader.forEachEntry(file) { entry, _ ->
                        if (entry.name.endsWith(".xml")) {
                            val theme = getTheme(
                                ThemeNames {
                                    it.folder = file.toRelativeString(folderTheme)
                                    it.xmlFile = entry.name
                                }.build()
                            )
                            if (theme != null) {
                                list.add(theme)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logError(LogCategories.mapsCore, e) { "getThemes($dataSource)" }
        }

        return list
    }

    /**
     * Get theme information for given data source.
     *
     * @return This method returns a value if a theme is located or a null reference if
     * the theme cannot be read.
     */
    /** Same as [getTheme]: the theme of the data source [dataSource], `null` if it can't be read. */
    fun findTheme(dataSource: String): MapTheme? = getTheme(dataSource)

    /** Same as [getThemes]: the themes of the data source [dataSource] (a built-in theme's id, a file or folder). */
    fun themesFor(dataSource: String): List<MapTheme> = getThemes(dataSource)

    /**
     * Themes found on the device of the versions [versions] (all if none given), by title; waits
     * while they are read (as [getThemesExternal]).
     */
    fun themesOfKinds(vararg versions: ThemeVersion): List<MapTheme> =
        runBlocking { getThemesExternal(arrayOf(*versions)) }

    fun getTheme(dataSource: String): MapTheme? {
        try {
            // Built-in identifiers resolve without touching the file system and always get the
            // language-specific legend URL.
            val theme = ThemeNames { it.parse(dataSource) }
            logDebug(LogCategories.mapsCore) { "getTheme($dataSource), params: $theme" }

            // check internal theme
            val itemInternal = when (theme.folder) {
                "THEME_CAR" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V3_EXTENDED,
                    ResourceUtils.get(R.string.pref_map_vector_theme_car),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_car).build()
                }
                "THEME_SKI" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V3_EXTENDED,
                    ResourceUtils.get(R.string.pref_map_vector_theme_ski),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_cross_country_skiing).build()
                }
                "THEME_V4_CITY" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V4,
                    ResourceUtils.get(R.string.pref_map_vector_theme_city),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_city).build()
                }
                "THEME_HIKE_BIKE" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V3_EXTENDED,
                    ResourceUtils.get(R.string.pref_map_vector_theme_hike_bike),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_tourist).build()
                }
                "THEME_V4_CAR" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V4,
                    ResourceUtils.get(R.string.pref_map_vector_theme_car),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_car).build()
                }
                "THEME_V4_SKI" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V4,
                    ResourceUtils.get(R.string.pref_map_vector_theme_ski),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_cross_country_skiing).build()
                }
                "THEME_V4_HIKE_BIKE" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V4,
                    ResourceUtils.get(R.string.pref_map_vector_theme_hike_bike),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_tourist).build()
                }
                "THEME_CITY" -> MapTheme(
                    ThemeLocation.INTERNAL,
                    ThemeVersion.V3_EXTENDED,
                    ResourceUtils.get(R.string.pref_map_vector_theme_city),
                    theme.folder,
                    ""
                ).apply {
                    icon = IconBuilder.from(R.drawable.ic_type_city).build()
                }
                else -> null
            }

            if (itemInternal != null) {
                itemInternal.legendUri = getLegendUrl()
                return itemInternal
            }

            val folderTheme = File(getThemeLocation()!!.path()!!)

            val file = File(folderTheme, theme.folder)
            val listNames = readNames(theme.xmlFile)

            if (FileUtils.isDirectory(file)) {
                // this theme is inside a folder
                val xmlFile = File(file, theme.xmlFile)
                val itemFolder = MapTheme(
                    ThemeLocation.DIRECTORY,
                    readThemeVersion(ThemeFolder(xmlFile)),
                    FileUtils.titleFromName(theme.xmlFile),
                    theme.folder,
                    theme.xmlFile
                )
                itemFolder.icon = DrawableScaler.scale(getIcon(xmlFile.absolutePath))

                // Candidates are checked in readNames order and the first existing one sets
                // legendUri. The first existing candidate wins.
                for (themeName in listNames) {
                    val tmpFile = File(file, themeName)
                    if (FileUtils.exists(tmpFile)) {
                        var fileName = themeName
                        // A ".lnk" file holds the legend target as text; its content, trimmed,
                        // becomes legendUri.
                        if (FileUtils.extension(themeName) == "lnk") {
                            fileName = tmpFile.readText()
                        }
                        itemFolder.legendUri = fileName.trim()
                        break
                    }
                }

                logDebug(LogCategories.mapsCore) { "found $itemFolder" }
                return itemFolder
            }

            if (file.isFile) {
                val fileName = file.name

                if (FileExtensionSets.matches(fileName, FileExtensionSets.zipArchives())) {
                    // variables used when iterating through theme entries
                    var themeVersion: ThemeVersion? = null
                    var themeIcon: Drawable? = null
                    var themeLegend: String? = ""

                    ZipReader.forEachEntry(file) { entry, stream ->
                        val entryName = File(entry.name).name
                        when {
                            entryName == theme.xmlFile ->
                                themeVersion = parseThemeVersion(stream)
                            // replace changes every ".xml" occurrence, so the icon name is derived
                            // from the whole XML file name.
                            entryName == theme.xmlFile.replace(".xml", ".png") ->
                                themeIcon = BitmapFactory.decodeStream(stream)?.let {
                                    DrawableUtils.toDrawable(it)
                                }
                            // themeLegend starts blank, so the first matching entry in archive
                            // order is kept. The full entry path is stored, because
                            // showThemeLegend opens the entry by that name.
                            listNames.contains(entryName) && themeLegend.isNullOrBlank() ->
                                themeLegend = entry.name
                        }
                    }

                    val version = themeVersion
                    // An archive without the named XML entry yields no version and therefore no
                    // theme. A parsed UNKNOWN version is still returned.
                    if (version != null) {
                        val resultItem = MapTheme(
                            ThemeLocation.ZIP_FILE,
                            version,
                            FileUtils.titleFromName(theme.xmlFile),
                            theme.folder,
                            theme.xmlFile
                        )
                        resultItem.icon = themeIcon ?: resultItem.icon

                        val legend = themeLegend
                        if (legend != null && !legend.isBlank()) {
                            resultItem.legendUri = legend
                            logDebug(LogCategories.mapsCore) {
                                "updating legend, found: $legend, xml: ${theme.xmlFile}, final: ${resultItem.legendUri}"
                            }
                        }

                        logDebug(LogCategories.mapsCore) { "found $resultItem" }
                        return resultItem
                    }
                }
            }

            // no theme found
            return null
        } catch (e: Exception) {
            // Any failure, including a missing theme folder hit by "!!", is logged and shown to
            // the user. The method then returns null.
            logError(LogCategories.mapsCore, e) { "getTheme($dataSource)" }
            ToastHelper.showText(ResourceUtils.format(R.string.problem_with_X, dataSource))
            return null
        }
    }

    /**
     * Detect URL where legend file for current theme is saved.
     */
    fun getLegendUrl(): String {
        // detect lang prefix
        val langPrefix = when (LanguageSettings.currentLanguage()) {
            LanguageSettings.Language.DE -> "de"
            LanguageSettings.Language.IT_IT -> "it"
            LanguageSettings.Language.PL_PL -> "pl"
            else -> "en"
        }

        return "https://assets.example/map-legend/$langPrefix.html"
    }

    /**
     * Method that verifies that a given file is a valid theme.
     *
     * @param indent file to check
     * @return This method returns true if file is a valid theme or false in other situations.
     */
    fun isMapTheme(indent: ThemeFolder): Boolean {
        try {
            var isTheme = false
            // True when any archive entry starts with the last path segment of the maps folder
            // plus "_themes". For "/sdcard/maps/" that segment is "_themes". Any read error gives
            // false.
            val themesFolder = AppSettings.getString("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR") + "_themes"
            indent.openInputStream()?.use { stream ->
                ZipReader.forEachStreamEntry(stream) { entry, _ ->
                    if (entry.name.startsWith(File(themesFolder).name)) {
                        isTheme = true
                    }
                }
            }
            return isTheme
        } catch (e: Exception) {
            logError(LogCategories.mapsCore, e) { "isMapTheme($indent)" }
        }
        return false
    }

    /**
     * Read theme version information.
     */
    private fun readThemeVersion(indent: ThemeFolder): ThemeVersion {
        // check if path can be accessed
        if (!FileAccess.canRead(indent)) {
            return ThemeVersion.UNKNOWN
        }

        val input = indent.openInputStream() ?: return ThemeVersion.UNKNOWN
        return input.use {
            parseThemeVersion(it)
        }
    }

    /** Version of the theme XML read from [input]. */
    fun readVersion(input: InputStream): ThemeVersion = parseThemeVersion(input)

    private fun parseThemeVersion(input: InputStream): ThemeVersion {
        var version = -1
        var isExtended = false

        try {
            XmlParser(input).parse(XmlParser.Handler { parser ->
                when (parser.name) {
                    "rendertheme" ->
                        version = parser.getAttributeValue(null, "version")?.toIntOrNull() ?: version
                    // bitmap symbol - this theme is V3-extended
                    "symbol" -> isExtended = true
                }
                true
            })
        } catch (e: Exception) {
            logError(LogCategories.mapsCore, e) { "getThemeVersion($input)" }
        }

        // Worked mapping: a missing or unparseable version stays -1 and gives UNKNOWN. "3" gives
        // V3, or V3_EXTENDED if any "symbol" element was seen. "4" gives V4, and "5" or higher
        // gives FUTURE.
        return when {
            version <= 0 -> ThemeVersion.UNKNOWN
            version <= 3 -> if (isExtended) ThemeVersion.V3_EXTENDED else ThemeVersion.V3
            version == 4 -> ThemeVersion.V4
            else -> ThemeVersion.FUTURE
        }
    }

    fun getIcon(path: String): Drawable {
        val iconRes = when (path) {
            "THEME_CAR" -> R.drawable.ic_type_car
            "THEME_SKI" -> R.drawable.ic_type_cross_country_skiing
            "THEME_HIKE_BIKE" -> R.drawable.ic_type_tourist
            "THEME_CITY" -> R.drawable.ic_type_city
            else -> null
        }

        // The four V3 built-in names map to bundled icons. Any other path looks for a PNG beside
        // the XML, scaled to the medium icon size, and falls back to the tinted default.
        iconRes?.let {
            return IconBuilder.from(it).build()
        }

        // create icon path
        val iconFile = File(path.replace(".xml", ".png"))
            .takeIf { it.exists() }

        iconFile?.let {
            val bitmap = BitmapFactory.decodeFile(it.absolutePath)
            if (bitmap != null) {
                BitmapTools.resize(bitmap, IconSize.MEDIUM.pixels)?.let { scaled ->
                    DrawableUtils.toDrawable(scaled)?.let { drawable ->
                        return drawable
                    }
                }
            }
        }

        return IconBuilder.from(R.drawable.ic_map_theme).tint(AppColors.iconTint()).build()
    }

    /**
     * Detect all possible file names that theme legend file can have. This method
     * also respects translation on infos.
     */
    private fun readNames(themeName: String): List<String> {
        // create a list of possible file names to check
        val temp = ArrayList<String>()

        // alternative one - current language
        addNames(temp, themeName, LanguageSettings.languageCode())
        // alternative two - English version
        addNames(temp, themeName, "en")
        // alternative three - version without translation
        addNames(temp, themeName, "")

        return temp
    }

    private fun addNames(temp: ArrayList<String>, themeName: String, lang: String) {
        // A blank language adds no suffix, which gives the untranslated names.
        val langAdd = if (!lang.isBlank()) "_$lang" else ""

        temp.add(themeName.replace(".xml", "$langAdd.html"))
        temp.add(themeName.replace(".xml", "$langAdd.lnk"))
        temp.add(themeName.replace(".xml", "$langAdd.pdf"))
    }

    /**
     * Show theme legend for given theme.
     * @param theme     theme for which legend should be loaded
     */
    fun showThemeLegend(theme: MapTheme) {
        val themeName = theme.legendUri
        logDebug(LogCategories.mapsCore) { "showThemeLegend($themeName)" }
        val activity = AppState.currentActivity()!!

        if (themeName == null || themeName.isBlank()) {
            return
        }

        // check origin of theme and initialize appropriate stream according it
        if (theme.source == ThemeLocation.ZIP_FILE) {
            // The lookup order is: the ZIP entry copied to temp, a file beside the theme, a file
            // in the shared data dir, an internal theme dialog, then a URL. The first match wins
            // and returns.
            FileInputStream(theme.file()).use {
                // in case of zip file, prepare input stream on correct entry
                val inputStream = ZipReader.openEntry(it, themeName)
                if (inputStream != null) {
                    // copy stream into temporary file
                    val tempDir = AppDirs.getDirCache(AppDirs.CacheDir.TEMP)
                    val file = File(tempDir, themeName)
                    // A legend name taken from a ZIP entry can hold ".." segments. The name is
                    // copied only when its canonical path stays under the temp directory;
                    // otherwise the lookups below run instead.
                    if (isInsideDir(tempDir, file)) {
                        FileUtils.copy(inputStream, file)

                        // process legend
                        DocumentViewer.viewFile(activity, file)
                        return
                    }
                }
            }
        }

        // load legend from local files
        val file = File(theme.file(), themeName)
        if (FileUtils.isFile(file)) {
            DocumentViewer.viewFile(activity, file)
            return
        }
        val fileShared = File(AppPaths.dataDir, themeName)
        if (FileUtils.isFile(fileShared)) {
            DocumentViewer.viewFile(activity, fileShared)
            return
        }
        if (theme.source == ThemeLocation.INTERNAL && NumberCheck.isValid(themeName)) {
            val host = AppState.currentActivity()!!
            showLegendDialog(host as DialogHost, themeName)
            return
        }
        if (NumberCheck.isValid(themeName)) {
            DocumentViewer.openUrl(activity, themeName)
            return
        }
        ToastHelper.showText(ResourceUtils.get(R.string.invalid_value) + ": " + themeName)
    }

    /**
     * Check that given file resolves to a location inside the base directory.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        // The separator is appended so a sibling with a shared prefix is rejected. With base
        // "/data/tmp", the path "/data/tmpx/a" fails the "/data/tmp/" test. The base directory
        // itself also fails.
        return filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Show theme legend dialog for a given theme.
     * @param host          host used to show the dialog
     * @param themeName     legend to display
     */
    fun showLegendDialog(host: DialogHost, themeName: String) {
        // create new dialog
        val dialog = ThemeLegendDialog()
        val arguments = ThemeLegendDialog.createArguments(
            ResourceUtils.get(R.string.legend),
            themeName
        )
        arguments.putString("KEY_DISPLAY_STYLE", HtmlViewer.DisplayStyle.FULLSCREEN.name)
        dialog.applyArguments(arguments)

        // show dialog
        DialogShower.show(dialog, host, "DIALOG_TAG_MAP_LEGEND")
    }

    fun setTheme(file: File): Boolean {
        if (!FileUtils.exists(file)) {
            return false
        }
        // Only the first theme found in the source is applied.
        val theme = getThemes(file.absolutePath).firstOrNull()
        if (theme != null) {
            // V4 and FUTURE go to the V4 preference. UNKNOWN is rejected and returns false.
            when (theme.version) {
                ThemeVersion.V3,
                ThemeVersion.V3_EXTENDED -> {
                    MapThemeManager.setTheme(PrefsRegistry.vectorThemeV3(), theme.dataSource)
                }
                ThemeVersion.V4,
                ThemeVersion.FUTURE -> {
                    MapVectorTheme.setTheme(PrefsRegistry.vectorThemeV4(), theme.dataSource)
                }
                else -> {
                    logWarn(LogCategories.mapsCore) { "setTheme($file), unknown theme detected: $theme" }
                    return false
                }
            }
            return true
        }
        logWarn(LogCategories.mapsCore) { "setTheme($file), not themes found in source file" }
        return false
    }

    fun prepareThemeForUsage(theme: MapTheme, isPreview: Boolean = false): Pair<Boolean, File?> {
        logDebug(LogCategories.mapsCore) { "prepareThemeForUsage($theme, $isPreview)" }

        val result: Pair<Boolean, File?> = when (theme.source) {
            // Internal themes need no files on disk, so no directory is returned.
            ThemeLocation.INTERNAL -> {
                Pair(true, null)
            }
            ThemeLocation.DIRECTORY -> {
                // check if theme is inside Document tree
                val sourceTree = ThemeFolder(theme.item)
                // Only document-tree sources that FileAccess says need copying are copied. Other
                // directories are used in place.
                if (sourceTree.type() == ThemeFolder.Type.DOCUMENT
                    && FileAccess.requiresCopy(sourceTree)
                ) {
                    val resultDir = cacheDirFor(theme, isPreview)
                    FileAccess.copy(sourceTree, ThemeFolder(resultDir))
                    Pair(true, resultDir)
                } else {
                    // this theme will work without any additional work
                    Pair(true, theme.file())
                }
            }
            ThemeLocation.ZIP_FILE -> {
                // unzip this theme to cache
                val resultDir = cacheDirFor(theme, isPreview)
                FileInputStream(theme.file()).use {
                    ZipReader.extract(it, resultDir)
                }
                Pair(true, resultDir)
            }
        }

        logDebug(LogCategories.mapsCore) { "preparation done" }
        return result
    }

    /**
     * Get folder for prepared themes.
     */
    private fun cacheDirFor(theme: MapTheme, isPreview: Boolean): File {
        // Previews use their own directory, so preparing a preview never clears the directory of
        // an applied theme. V4, FUTURE and UNKNOWN all use the V4 directory.
        val resultDir = if (isPreview) {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_THEMES_TEMP)
        } else if (theme.version != ThemeVersion.V3
            && theme.version != ThemeVersion.V3_EXTENDED
        ) {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_THEMES_MFV4)
        } else {
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_THEMES_MFV3)
        }
        // The directory is passed to deleteFile before being returned, so copying or extraction
        // into it always happens after that call.
        FileUtils.deleteFile(resultDir, false)
        logDebug(LogCategories.mapsCore) { "prepareThemeForUsage($theme), cacheDir: $resultDir" }

        return resultDir
    }

    suspend fun deleteTheme(theme: MapTheme): Boolean {
        logDebug(LogCategories.mapsCore) { "deleteTheme($theme)" }

        // simple file, we can delete immediately
        if (theme.source == ThemeLocation.ZIP_FILE) {
            // A ZIP theme is a single file with no shared resources, so it is deleted without
            // scanning other themes.
            return FileUtils.deleteFile(theme.file())
        }

        // load list of all themes
        val resultMap = HashMap<ThemeFolder, List<ThemeFolder>>()

        // Every external theme is scanned, with an empty version filter, so shared resources are
        // found across all versions.
        val themes = getThemesExternal(emptyArray())

        // process each theme individually and detect used files
        for (themeTmp in themes) {
            logDebug(LogCategories.mapsCore) { "  getting theme content for ${themeTmp.dataSource}" }

            val location = getThemeLocation()!!.path()!!
            val indent = ThemeFolder(FileUtils.child(File(location), themeTmp.item, themeTmp.xmlFileName))
                .takeIf { it.exists() }

            if (indent != null) {
                val data = getAllResources(indent)
                logDebug(LogCategories.mapsCore) { "  content loaded, valid resource files: ${data.first.size}" }

                // save theme config and all resources
                resultMap[indent] = data.first
            }
        }

        // get theme structure for given theme
        val indent = ThemeFolder(File(theme.file(), theme.xmlFileName))
        // The target is removed from the map so only other themes are checked for shared use. The
        // lookup relies on ThemeFolder equality matching the key built in the loop above.
        val resourceList = resultMap.remove(indent)
        if (resourceList == null) {
            logWarn(LogCategories.mapsCore) { "deleteTheme($indent), unable to locate theme config" }
            return false
        }

        // check each resource individually and find if used by another theme
        val deleteTogether = ArrayList<ThemeFolder>()
        // A resource is deleted only when no other theme's resource list contains it.
        for (item in resourceList) {
            var isAlsoUsed = false
            for ((key, value) in resultMap) {
                if (value.contains(item)) {
                    logDebug(LogCategories.mapsCore) { "deleteTheme, resource `$item` also used in `$key` theme" }
                    isAlsoUsed = true
                    break
                }
            }

            if (!isAlsoUsed) {
                deleteTogether.add(item)
            }
        }
        logDebug(LogCategories.mapsCore) { "deleteTheme($indent), delete together: ${deleteTogether.size} files" }

        // remove unique files
        val dirDeleted = ArrayList<ThemeFolder>()
        // Results of FileAccess.delete are not checked. The final true means the deletion pass
        // ran.
        for (item in deleteTogether) {
            // remove single entry
            FileAccess.delete(item)

            // detect parent directory if potentially empty
            val parent = item.parent()
            if (parent != null && !dirDeleted.contains(parent)) {
                dirDeleted.add(parent)
            }
        }

        // remove empty directories
        for (item in dirDeleted) {
            if (item.listFiles().isEmpty()) {
                FileAccess.delete(item)
            }
        }

        return true
    }

    /**
     * Collect theme configuration file together with all files it references.
     *
     * @return pair of existing resource files and references that could not be resolved
     */
    fun getAllResources(indent: ThemeFolder): Pair<List<ThemeFolder>, List<String>> {
        // create files list for return
        val resultFiles = ArrayList<ThemeFolder>()
        val invalidFiles = ArrayList<String>()

        if (!indent.exists()) {
            return Pair(resultFiles, invalidFiles)
        }

        val parentDir = indent.parent()!!

        // detect resources (file:)
        val pattern = Pattern.compile("\"file:(\\S+)\"", Pattern.MULTILINE)
        val streamData = indent.openStream(AppState.appContext())!!
        val matcher = pattern.matcher(String(StreamUtils.readBytes(streamData), Charsets.UTF_8))
        while (matcher.find()) {
            // split matched content into directories
            val matchedPath: String = matcher.group(1)
            val relativePath = matchedPath.split("/").filter { !it.isBlank() }

            var finalFile = parentDir
            for (s in relativePath) {
                val nextFile = when (s) {
                    ".." -> {
                        finalFile.parent()
                    }
                    "." -> {
                        continue
                    }
                    else -> {
                        finalFile.child(s)
                    }
                }

                // A segment that cannot be resolved records the raw reference once and stops
                // walking that path.
                if (nextFile == null) {
                    // unable to create file
                    if (!invalidFiles.contains(matcher.group(1))) {
                        logWarn(LogCategories.mapsCore) { "getAllThemeResources(), unable to find $s in $finalFile" }
                        invalidFiles.add(matcher.group(1))
                    }
                    break
                }
                finalFile = nextFile
            }

            // check if file has been created
            if (!finalFile.exists()) {
                val logFile = finalFile.path()
                if (logFile != null && !invalidFiles.contains(logFile)) {
                    logWarn(LogCategories.mapsCore) { "getAllThemeResources, file `$finalFile` does not exists" }
                    invalidFiles.add(logFile)
                }
            } else {
                // Directories are logged but still collected, so deleteTheme treats them like
                // files.
                if (finalFile.isDirectory()) {
                    logWarn(LogCategories.mapsCore) { "getAllThemeResources, resource `$finalFile` is directory, skipped" }
                }

                if (!resultFiles.contains(finalFile)) {
                    resultFiles.add(finalFile)
                }
            }
        }

        // and finally add theme XML configuration file
        resultFiles.add(indent)

        // add legend, link and icon files placed next to the configuration
        val folder = indent.parent()
        if (folder != null) {
            for (item in folder.listFiles()) {
                val fileName = item.name()

                // keep only additional theme files not yet collected
                if (fileName != ".nomedia"
                    && FileUtils.extension(fileName) != "pdf"
                    && FileUtils.extension(fileName) != "lnk"
                    && FileUtils.extension(fileName) != "png"
                    || resultFiles.contains(item)
                ) {
                    continue
                }

                resultFiles.add(item)
            }
        }

        return Pair(resultFiles, invalidFiles)
    }

    fun getStyleExtraLayers(
        layer: MapLayer,
        mode: LegendMode
    ): ListItem? {
        // get base style extra
        val extra = getStyleExtra(layer) ?: return null

        val data = ListItem(0L)
        val styleExtra = extra as? StyleExtra
        if (styleExtra != null) {
            // vector theme style
            data.setTitle(styleExtra.title)
            data.setIcon(styleExtra.icon)
        }
        data.setData(layer)

        // load selected theme and apply real style to it
        if (layer is MapLayerLocal) {
            val source = layer.source()
            // source is non-null in the branches below, since it matched one of these type checks.
            val isV3 = source is MapFileV3
            if (isV3 || source is MapFileV4) {
                // get theme ID based on style version
                val themeId = if (isV3) {
                    PrefsRegistry.vectorThemeV3().stringValue()
                } else {
                    PrefsRegistry.vectorThemeV4().stringValue()
                }

                // get current theme
                val theme = getTheme(themeId)
                // If the selected theme cannot be loaded, the whole item is dropped, not just its
                // style.
                if (theme == null) {
                    logWarn(LogCategories.mapsCore) {
                        "getLayerStyleForList($layer, $mode), unable to load theme $themeId"
                    }
                    return null
                }

                // apply proper style
                when (mode) {
                    LegendMode.STYLE -> {
                        data.setIcon(theme.icon)
                        data.setTitle(theme.title)
                    }
                    // The layer keeps its own icon and title. The theme's icon and title go into
                    // the description.
                    LegendMode.STYLE_AND_LAYER -> {
                        data.setIcon(source!!.iconRes())
                        data.setTitle(layer.title())

                        // layer value
                        val layerTitle = SpannableStringBuilder()
                        SpanUtils.appendImage(layerTitle, theme.icon, padding = 0)
                        layerTitle.append(" ")
                        SpanUtils.appendStyled(
                            layerTitle, theme.title,
                            color = AppColors.textSecondary()
                        )
                        data.setDescription(layerTitle)
                    }
                }
            }
        }

        return data
    }

    /**
     * Inline with a lambda, so the message string is built only when the logger's level allows it.
     */
    private inline fun logDebug(logger: LogCategory, message: () -> String) {
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), message())
        }
    }

    private inline fun logWarn(logger: LogCategory, message: () -> String) {
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), message())
        }
    }

    private inline fun logError(logger: LogCategory, e: Throwable, message: () -> String) {
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), message())
        }
    }

    enum class ThemeLocation {
        INTERNAL,
        DIRECTORY,
        ZIP_FILE
    }

    /**
     * Enum identifying theme version.
     */
    enum class ThemeVersion {
        V3,
        V3_EXTENDED,
        V4,
        FUTURE,
        UNKNOWN
    }

    enum class LegendMode {
        STYLE,
        STYLE_AND_LAYER
    }

    class MapTheme(
        val source: ThemeLocation,
        val version: ThemeVersion,
        val title: String,
        val item: String,
        val xmlFileName: String
    ) {
        var legendUri: String? = null

        var icon: Drawable = LocalThemeManager.defaultIcon

        /**
         * Built in short form, so the style never becomes part of a theme's identity or its list
         * item id.
         */
        val dataSource: String by lazy {
            ThemeNames {
                it.folder = item
                it.xmlFile = xmlFileName
            }.build(true)
        }

        /** Data source of the theme, as the theme settings store it. */
        fun getPath(): String = dataSource

        /** Name of the theme shown to the user (same as [title]). */
        val name: String
            get() = title

        fun file(): File {
            // The path is rebuilt from the current theme location on each call, so it follows a
            // change of the maps folder.
            val themeLocation = LocalThemeManager.getThemeLocation()!!.path()!!
            return FileUtils.child(File(themeLocation), item)
        }

        fun toListItem(): ListItem {
            // The id comes from the short data source, so themes equal by folder and XML get the
            // same list id.
            return ListItem(dataSource.hashCode().toLong()).also { listItem ->
                listItem.setTitle(title)
                listItem.setIcon(icon)
                // A small accent-tinted legend icon marks themes that have a legend.
                if (!legendUri.isNullOrBlank()) {
                    val legendIcon = IconBuilder.from(R.drawable.ic_map_legend)
                        .tint(AppColors.accent())
                        .size(IconSize.SMALL)
                        .build()
                    listItem.setTitleSuffix(SpanUtils.appendImage(SpannableStringBuilder(), legendIcon))
                }
                listItem.setData(this)
            }
        }

        override fun toString(): String {
            return "MapTheme [" +
                    "source: $source, " +
                    "version: $version, " +
                    "title: $title, " +
                    "item: $item, " +
                    "xmlFileName: $xmlFileName, " +
                    "icon: $icon, " +
                    "legendUri: $legendUri" +
                    "]"
        }

        /**
         * Icon and legendUri are excluded, so themes read with different icons or legends still
         * compare equal. hashCode uses the same five fields to stay consistent with this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is MapTheme) {
                return false
            }

            return (source == other.source
                    && version == other.version
                    && title == other.title
                    && item == other.item
                    && xmlFileName == other.xmlFileName)
        }

        override fun hashCode(): Int {
            var result = source.hashCode()
            result = 31 * result + version.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + item.hashCode()
            result = 31 * result + xmlFileName.hashCode()
            return result
        }
    }

    /**
     * Simple class representing layer for which it can be used style
     * also with other additional information.
     */
    data class StyleExtra(
        private val layer: MapLayer,
        /**
         * Stored title of layer.
         */
        val title: CharSequence,
        /**
         * Icon that represents layer.
         */
        val icon: Any,
        /**
         * Layers on which styles may be applied.
         */
        val layers: List<StyleLayer>
    )

    /**
     * Theme identification as stored in preferences: folder@xml|style.
     */
    class ThemeNames(init: ((ThemeNames) -> Unit)? = null) {
        var folder = ""
        var xmlFile = ""
        var style = ""

        init {
            init?.invoke(this)
        }

        /** Data source of the theme (see [build]). */
        fun getId(): String = build()

        /** Name of the theme: its XML file, or its folder when it has none. */
        fun getName(): String = xmlFile.ifBlank { folder }

        /**
         * Parse raw data source, which is specified through preferences.
         */
        fun parse(dataSource: String) {
            val keys = dataSource.split("\\|".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            if (keys[0].contains("@")) {
                // name of theme format is <folder>@<xml>
                val ks = keys[0].split("@")
                // Only the first two "@" parts are used, so "a@b@c" gives folder "a" and xmlFile
                // "b".
                folder = ks[0]
                xmlFile = ks[1]
            } else {
                folder = keys[0]
                xmlFile = ""
            }

            if (keys.size > 1) {
                style = keys[1]
            }
        }

        /**
         * Build data source, which is specified through preferences.
         */
        fun build(isShort: Boolean = false): String {
            val sb = StringBuilder()

            // folder
            sb.append(folder)

            // theme
            if (!xmlFile.isBlank()) {
                sb.append("@$xmlFile")
            }

            // theme style
            if (!isShort && !style.isBlank()) {
                sb.append("|$style")
            }

            return sb.toString()
        }
    }

    /** Same as [themesFor]. */
    fun findVectorThemes(dataSource: String): List<MapTheme> = themesFor(dataSource)

    /** Same as [clearRecent]: a theme is loaded, the one prepared for a preview is no longer needed. */
    fun release() = clearRecent()

    /**
     * A theme's XML file as a data source names it ([ThemeNames]: folder@xml|style): [name] is set
     * to the data source and read as the XML file's name, [directory] is the folder the file is
     * read from (a theme prepared for use gets its prepared folder), [use] gives the data source
     * again.
     */
    class ThemeFile(init: (ThemeFile) -> Unit) {
        private val names = ThemeNames()

        var name: String
            get() = names.xmlFile
            set(value) {
                names.parse(value)
            }

        var directory: String
            get() = names.folder
            set(value) {
                names.folder = value
            }

        init {
            init(this)
        }

        /** The data source of the XML file in [directory]. */
        fun use(): String = names.build()
    }
}
