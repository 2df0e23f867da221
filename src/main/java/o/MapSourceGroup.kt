package o

import o.MapLayer as MapRenderContext
import o.ResourceUtils as ResourceTexts
import o.MapFileBase.ZoomLevel as Part
import java.io.File
import app.Logger4

/**
 * Utility class that bundles multiple [MapFileBase] sources.
 */

class MapSourceGroup(type: Int, baseDir: File, files: List<File>) : MapFileBase(type, baseDir) {

    // list of source files - read only
    private val sourceFiles: List<File> = files

    // parent map
    private var parent: MapFileBase? = null

    /**
     * Return list of children.
     *
     * @return children map list.
     */
    val children = ArrayList<MapFileBase>()

    /** Where the group's data is: the folder of its maps. */
    val groupUrl: String
        get() = file.absolutePath

    /** Maps of the group (same as [children]). */
    fun getMaps(): List<MapFileBase> = children

    /** Map of the group the user chose last, `null` while none. */
    var selectedMap: MapFileBase? = null
        private set

    /** The user chose [map] of the group (the group is then shown centred on it). */
    fun selectMap(map: MapSource) {
        selectedMap = children.firstOrNull { it === map }
    }

    override fun iconResId(): Int {
        // return correct resource ID for map type
        return if (children.isNotEmpty() && children[0] is TarMapSource) {
            // The icon depends only on the first child, and an empty group gets the SQL folder
            // icon.
            com.dradenia.locus.core.R.drawable.ic_custom_map_tar_dir
        } else com.dradenia.locus.core.R.drawable.ic_custom_map_sql_dir
    }

    // custom name of the group
    private var customName: String = ""

    override fun setCustomName(name: String) {
        customName = name
    }

    override val label: String
        get() {
            // More than six children show only a count.
            if (children.size > 6) {
                return ResourceTexts.getString(com.dradenia.locus.core.R.string.X_maps, children.size.toString())
            }

            // add list of map names
            var result = ""
            for (index in 0 until children.size) {
                // terminate if longer than 100 characters
                if (result.length > 100) {
                    // The length is checked before a name is added, so the text can pass 100
                    // characters by up to one name before the ellipsis ends it.
                    result += "…"
                    break
                }
                // add separator if not first
                if (!StringUtils.isEmpty(result)) {
                    result += ", "
                }
                // add value
                result += children[index].getDisplayName()
            }
            return result
        }

    private var cachedSize: Long = -1L

    override fun totalSize(): Long {
        // check size
        if (cachedSize >= 0) {
            // A negative value means saveTo has not run yet. Until then, the size is the sum of
            // the source file lengths on disk.
            return cachedSize
        }

        // compute
        return sourceFiles.sumOf { it.length() }
    }

    /**
     * @return true if group is completely loaded, false otherwise
     */
    private var loaded = false
    override val isLoaded: Boolean
        get() = loaded

    /**
     * @return true if current map group exists on disk
     */
    override val exists: Boolean
        get() = mapFile().exists()

    override fun saveTo(parts: MutableList<Part>, output: ByteArrayWriter) {
        // write each file as a child to this group
        for (file in sourceFiles) {
            val mf = MapManager.createMapFile(file)
            // Files that cannot become a map source are logged and skipped, so children can be
            // fewer than sourceFiles.
            if (mf != null) {
                children.add(mf)

                if (children.size == 1) {
                    registerParts(mf.nestedSource())
                }
            } else {
                // unable to correctly parse this file
                Logger4.w("initializeMapNew(), unable to correctly parse: $file")
            }// if valid file

        }// for all files

        // compute total size
        var size: Long = 0
        for (tsl in children) {
            size += tsl.totalSize()
        }
        // From here on, the size comes from the parsed children, so files that failed to parse are
        // not counted.
        cachedSize = size

        // create segments
        updateBuckets(children)

        // add parts
        for (zoomBucket in zoomBuckets) {
            // One merged part is added per zoom bucket, in the bucket order set by updateBuckets.
            parts.add(zoomBucket.merged())
        }
        loaded = true
    }

    override fun contentFile(): File? {
        // ask first child
        children.firstOrNull()?.let {
            // The first child's content file is preferred, and the base one is used only when
            // there are no children or the first child has none.
            val cf = it.contentFile()
            if (cf != null) {
                return cf
            }
        }

        // return base
        return super.contentFile()
    }

    override fun refresh() {
        super.refresh()
        for (tsl in children) {
            tsl.refresh()
        }
    }

    fun setParent(parent: MapFileBase) {
        this.parent = parent
    }

    override fun createRequest(
        context: MapRenderContext,
        calibration: Calibration,
        x: Int,
        y: Int,
        zoom: Int
    ): TileImageRequest {
        // ask map that matches calibration first
        sourceFor(calibration)?.let {
            // Falls back to the base request when no level matches or the matching child returns
            // null.
            val request = it.createRequest(context, calibration, x, y, zoom)
            if (request != null) {
                return request
            }
        }

        // return base
        return super.createRequest(context, calibration, x, y, zoom)
    }

    /**
     * A tile request that reaches the group itself is always answered as invalid.
     */
    override fun loadTile(request: TileImageRequest): TileContent {
        return TileContent.create(request.tileId, null, false)
    }

    /**
     * Children are closed after the group itself.
     */
    override fun close() {
        super.close()
        for (tsl in children) {
            tsl.close()
        }
    }

    /**
     * @return all levels of the zoom bucket that contains given calibration
     */
    fun levelsFor(calibration: Calibration): List<MapSourceZoomLevel> {
        val result = ArrayList<MapSourceZoomLevel>()

        // find bucket with level that matches calibration
        var bucket: ZoomBucket? = null
        for (zb in zoomBuckets) {
            for (level in zb.levels) {
                if (level.zoom.calibration().matches(calibration)) {
                    // The break leaves only the inner loop, so when several buckets match, the
                    // last one scanned is kept.
                    bucket = zb
                    break
                }
            }
        }

        // add all levels of found bucket
        bucket?.levels?.let {
            for (level in it) {
                result.add(level)
            }
        }
        return result
    }

    /** Parts of the group for [calibration] (same as [levelsFor]). */
    fun getParts(calibration: Calibration): List<MapSourceZoomLevel> = levelsFor(calibration)

    /**
     * @return most suitable map for current calibration
     */
    private fun sourceFor(calibration: Calibration): MapFileBase? {
        // Returns the map of the first level, in bucket order, whose calibration equals the given
        // one, or null if there is none.
        return zoomBuckets.flatMap { it.levels }.firstOrNull {
            it.zoom.calibration() == calibration
        }?.map
    }

    private val zoomBuckets = ArrayList<ZoomBucket>()

    //region utils

    private fun updateBuckets(tsList: List<MapFileBase>) {
        // get all map zooms
        val zooms = arrayListOf<Double>()
        for (i in tsList) {
            for (mpi in i.parts()) {
                zooms.add(mpi.zoom())
            }
        }

        // sort zooms
        zooms.sort()

        // create zoom buckets
        for (zoom in zooms) {
            // Zooms are visited in ascending order, so each new bucket starts at the smallest zoom
            // not yet covered. For example, zooms 1.0, 1.05 and 1.2 give buckets [1.0, 1.1) and
            // [1.2, 1.32).
            var bucket = findBucket(zoom)
            if (bucket == null) {
                // create new bucket
                bucket = ZoomBucket(zoom)
                zoomBuckets.add(bucket)
            }
        }

        // assign map parts
        for (ts in tsList) {
            // Every bucket receives at least the part whose zoom created it, because the zooms and
            // the registered parts come from the same parts() lists.
            registerParts(ts)
        }

        // sort all buckets
        if (zoomBuckets.size > 1) {
            // Buckets are ordered by the average zoom of their levels, and sourceFor and levelsFor
            // scan them in that order.
            zoomBuckets.sortWith { o1, o2 -> o1.avgZoom.compareTo(o2.avgZoom) }
        }
    }

    private fun registerParts(source: MapFileBase) {
        source.parts().forEach {
            findBucket(it.zoom())?.addLevel(
                MapSourceZoomLevel(
                    source,
                    it
                )
            )
        }
    }

    private fun findBucket(zoom: Double): ZoomBucket? {
        for (zb in zoomBuckets) {
            // A bucket covers the half-open range [minZoom, maxZoom), and the first match in list
            // order wins.
            if (zoom >= zb.minZoom && zoom < zb.maxZoom) {
                return zb
            }
        }
        return null
    }

    //endregion

    /** Layers the theme's styles apply to (same as [distinctLayers]). */
    fun styleLayers(): List<MapLayerConfig> = distinctLayers()

    fun distinctLayers(): List<MapLayerConfig> {
        val result = arrayListOf<MapLayerConfig>()
        // remove duplicate layers
        for (ts in children) {
            if (ts is OfflineMapSource) {
                if (ts.layerConfigs.isNotEmpty()) {
                    for (tsl in ts.layerConfigs) {
                        // search if layerConfig was added, we add only uniq configs
                        var isEqual = false
                        for (source in result) {
                            // Configs are compared by key only. The first config seen for a key,
                            // in child order, is kept, and children that are not OfflineMapSource
                            // add nothing.
                            if (tsl.key == source.key) {
                                isEqual = true
                                break
                            }
                        }

                        if (!isEqual)
                            result.add(tsl)
                    }
                }
            }
        }
        return result
    }

    override fun loadFrom(parts: MutableList<Part>, input: RandomAccessReader) {
        // nothing to load
    }

    //region classes

    inner class ZoomBucket(zoom: Double) {

        val minZoom: Double = zoom

        /**
         * Each bucket spans 10% above its lowest zoom, so a bucket started at 2.0 takes zooms from
         * 2.0 up to, but not including, 2.2.
         */
        val maxZoom: Double = minZoom * 1.1

        var avgZoom: Double = zoom
            private set

        val levels = arrayListOf<MapSourceZoomLevel>()

        fun addLevel(level: MapSourceZoomLevel) {
            levels.add(level)

            // re-compute average
            var sum = 0.0
            for (lev in levels) {
                sum += lev.zoom.zoom()
            }
            // This is the mean zoom of all levels and is recomputed on every add.
            avgZoom = sum / levels.size.toDouble()
        }

        /**
         * levels[0] exists for buckets built by updateBuckets, since each one gets at least one
         * level there.
         */
        fun merged(): Part {
            // we must always have some parts
            val firstLvl = levels[0]

            // create base part
            val result = Part.createWithGeometry(
                firstLvl.zoom.calibration(),
                firstLvl.zoom.geometry().copy()
            )

            // merge all levels
            for (i in 1 until levels.size) {
                // The result keeps the first level's calibration, and only its geometry grows to
                // the union of all levels in the bucket.
                val geo = result.geometry().union(levels[i].zoom.geometry())!!
                result.geometry = geo
            }
            return result
        }
    }

    data class MapSourceZoomLevel(val map: MapFileBase, val zoom: Part) {
        /** The part's level (same as [zoom]). */
        val entry: Part
            get() = zoom
    }
    //endregion

}
