/*
 * Keeps a list of POI sources built from local vector map files that cover an area, and generates
 * profile records between two locations from them. validateDbPoiSources syncs the list with the
 * files currently available. getPoints then runs every source through a generator from
 * generator(), merges the results and fills in altitudes. One generator is cached and reused while
 * the V3 theme version or V4 theme name stays the same. Both public operations do nothing below
 * zoom level 20.
 */
package o

import java.io.File
import app.Logger4

internal class PointGeneratorRegistry {

    /**
     * Loaded sources, at most one per file, because a source is added only when no source exists
     * for that file.
     */
    private val sources = mutableListOf<PoiSource>()

    /**
     * Sources dropped by the last validation.
     */
    private val removedSources = mutableListOf<PoiSource>()
    /**
     * Replaced in generator() whenever the active theme changes or the map switches between V3 and
     * V4.
     */
    private var cachedGenerator: PointGenerator? = null

    /**
     * Collects all maps suitable for POI generation
     */
    fun validateDbPoiSources(zoomLevel: Int, area: Geometry): Boolean {
        // Below zoom 20 the loaded sources are left untouched and no change is reported.
        if (zoomLevel < 20) return false

        // Null when the current layer is not local or its file is not a VectorMapFile, and in that
        // case no mode filter applies.
        val mapFileMode = (AppContext.currentActivity()
            .mapLayer() as? MapLayerLocal)?.mapFile()?.let {
            (it as? VectorMapFile)?.mode()
        }
        // These are local, non-asset sources whose bounds intersect the area. When the current map
        // is in DRADENIA or OPEN_ANDRO_MAPS mode, only sources of that same mode are kept. Files that
        // fail validateFile() are dropped.
        val sources = MapManager.listSources(assets = false, onlyLocal = true)
            .filter { GeometryUtils.intersects(area, it.bounds()) }
            .filter {
                when (mapFileMode) {
                    VectorMapFile.Mode.DRADENIA -> MapSourceUtils.fileMode(it) == VectorMapFile.Mode.DRADENIA
                    VectorMapFile.Mode.OPEN_ANDRO_MAPS -> MapSourceUtils.fileMode(it) == VectorMapFile.Mode.OPEN_ANDRO_MAPS
                    else -> true
                }
            }
            .mapNotNull { VectorMapFile.validateFile(File(it.path())) }
        // Set when any source is removed or added. It is the return value, so callers can tell
        // whether the loaded data changed.
        var dataModified = false

        // Remove old sources
        for (a in removedSources.indices.reversed()) {
            if (!sources.contains(removedSources[a].file())) {
                removedSources.removeAt(a)
            }
        }

        // Check if all currently loaded POI sources are still valid
        removedSources.clear()
        // Reverse order keeps the indices that are still to be visited valid after removeAt. A
        // source whose file is no longer valid moves to removedSources.
        for (a in this.sources.indices.reversed()) {
            if (!sources.contains(this.sources[a].file())) {
                removedSources.add(this.sources.removeAt(a))
                dataModified = true
            }
        }
        for (f in sources) {
            // A file with no loaded source gets one. If PoiSource.create throws, the failure is
            // logged and the file stays unloaded, so the next validation tries it again.
            if (this.sources.find { it.file() == f } == null) {
                try {
                    this.sources.add(PoiSource.create(f))
                    dataModified = true
                } catch (ex: Exception) {
                    val logger = LogCategory.default
                    // The warning is formatted and written only when the category's minimum
                    // priority lets WARN through.
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(
                            ex,
                            LogFormatter.format(logger, null),
                            "validateDbPoiSources(), loading: $f"
                        )
                    }
                }
            }
        }
        return dataModified
    }

    /**
     * Remove all loaded sources
     */
    fun clear() {
        sources.clear()
        removedSources.clear()
    }

    fun getPoints(
        start: Location2,
        end: Location2,
        zoomLevel: Int
    ): List<ProfileRecord>? {
        // Null means the zoom is too low or no generator is available. An empty list means nothing
        // was found or a failure cleared the results.
        if (zoomLevel < 20) return null
        var list = mutableListOf<ProfileRecord>()
        try {
            // Returning null here comes from inside the try block, so the outer catch does not
            // apply.
            val generator = generator() ?: return null
            // iterate over a snapshot of the loaded sources
            sources.toTypedArray().forEach { source ->
                generator.setHostContext(AppContext.currentActivity().hostContext())
                // A source that throws is logged and contributes nothing, so the remaining sources
                // still add their points.
                val sourcePoints = try {
                    source.generate(start, end, generator) {
                        true
                    }
                    generator.points()
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "getPoints()")
                    }
                    emptyList()
                }
                list.addAll(sourcePoints)
            }

            /**
             * Filter out duplicate points by their key, keep the first
             */
            if (sources.size > 1) {
                // Duplicates can only come from several sources. For example, keys A,B from the
                // first source and B,C from the second give A,B,C, so the earlier source wins.
                list = list
                    .distinctBy { p -> p.key() }
                    .toMutableList()
            }

            if (list.isNotEmpty()) {
                // Altitudes are filled only when at least one point exists.
                AltitudeFiller.fill(list.map { it.toAltitudeInput() })
            }
        } catch (e: Exception) {
            // Any other failure is logged, then reported with the loaded file names, and the list
            // is cleared so that partial results are not returned.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logger, null), "getPoints()")
            }
            Logger3.getReporter()
                .report(e) { collector ->
                    collector.add("files", sources.joinToString { it.file().name ?: "" })
                }
            list.clear()
        }
        return list
    }

    private fun generator(): PointGenerator? {
        // The V3 path is taken only when the current local map file is a MapFileV3. Every other
        // case uses the V4 theme.
        if (((AppContext.currentActivity().mapLayer() as? MapLayerLocal)?.mapFile() is MapFileV3)) {
            val themeVersion = PrefsRegistry.themeV3().themeVersion()
            // A missing or unready V3 theme yields no generator, so getPoints returns null.
            if (themeVersion == null || !themeVersion.isReady()) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "getGenerator(), V3 theme not yet ready")
                }
                return null
            }
            val generator = cachedGenerator
            // The cached V3 generator is reused only when its theme version equals the current
            // one.
            if (generator is PointGeneratorV3 && generator.themeVersion() == themeVersion) {
                return cachedGenerator
            }
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "getGenerator(), creating new PointGeneratorV3Theme")
            }
            cachedGenerator = PointGeneratorV3(themeVersion)
            return cachedGenerator
        }

        // Without a V4 descriptor, no generator is created and the cache is left as it is.
        if (PrefsRegistry.themeV4().descriptor() == null) return null

        val themeDescriptorName = PrefsRegistry.themeV4().name()
        val generator = cachedGenerator
        // The cached V4 generator is reused when its theme name matches. Otherwise the theme name
        // selects a .poi file below, and unknown names fall back to the hike and bike file.
        if (generator is PointGeneratorV4 && generator.themeName() == themeDescriptorName) {
            return cachedGenerator
        }

        // prepare descriptor elements
        val entry = when (themeDescriptorName) {
            "THEME_V4_CITY" ->
                ThemeSource.Entry("themes/mapsforgeV4/base/",
                    "theme_city.poi", "")
            "THEME_V4_CAR" ->
                ThemeSource.Entry("themes/mapsforgeV4/base/",
                    "theme_car.poi", "")
            "THEME_V4_SKI" ->
            ThemeSource.Entry("themes/mapsforgeV4/base/",
                "theme_ski.poi", "")
            "THEME_V4_HIKE_BIKE" ->
                ThemeSource.Entry("themes/mapsforgeV4/base/",
                    "theme_hike_bike.poi", "")
            else -> ThemeSource.Entry("themes/mapsforgeV4/base/",
                "theme_hike_bike.poi", "")
        }

        val options = ThemeLoadTask(
            MapLayer2.factory() as ThemeTemplate,
            entry as ThemeRenderer,
            MapLayer2.style()
        )

        // The theme load runs synchronously, so it has finished before the generator is built from
        // it and cached.
        options.run()
        cachedGenerator = PointGeneratorV4(themeDescriptorName, options)
        return cachedGenerator
    }
}
