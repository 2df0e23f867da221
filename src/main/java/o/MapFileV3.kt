/*
 * Describes a vector map file whose stored data is built from info read out of the map file
 * itself, and whose tiles come from a renderer created in readLayer. writeMapData loads the file
 * info once, then applies bounds, name, a validity flag and a provider chosen by tile size. It
 * appends one item per map descriptor and writes the tile size, info text and footer. readMapData
 * rebuilds the same state from a stream's tile size and flag, then its footer. Until readLayer
 * runs, tiles come back empty, tileSize falls back to the base value and added sources have no map
 * to go into.
 */
package o

import com.dradenia.locus.core.R
import java.io.File
import o.VectorFileLoader as FileLoader
import o.VectorFileLoader.LoadResult
import o.MapFileBase as MapItem

class MapFileV3(file: File) : VectorMapFile(
    version = 101503,
    file = file
) {

    // map renderer
    private var tileRenderer: TileRenderer? = null

    /**
     * Override to specify specific bitmap icon for this map
     */
    override fun iconRes(): Int {
        return if (kind() == VectorMapFile.Kind.DRADENIA) {
            R.drawable.ic_lomaps_v3
        } else {
            R.drawable.ic_custom_map_vec_v3
        }
    }

    /**
     * Method for proper map file preparation.
     */
    override fun writeMapData(
        list: MutableList<MapItem.Info>,
        out: ProtoOutput
    ) {
        // parse file info
        val fi = loadFileInfo()!!
        // loadFileInfo returns null when the file fails to load, so the `!!` above throws before
        // any bounds, name or output are touched.
        val rc = fi.bounds
        val b = rc.left
        val t = rc.top
        val r = rc.right
        val bott = rc.bottom
        applyBounds(
            bounds = MapRects.toBounds(
                MapRectD(
                    left = b,
                    top = t,
                    right = r,
                    bottom = bott
                )
            )
        )

        // apply name
        applyName(
            name = fi.name ?: defaultName()
        )

        // valid map, or the world map
        val f = MapManager.instance.isValid(fi.mapFile, fi.name, fi.type) ||
            file.name == "world.osm.map"
        // The flag is true when MapManager accepts the file's info, or when the file is named
        // exactly world.osm.map. A tile size other than 256 or 512 throws here, before anything is
        // written to out.
        applyTileSize(
            size = fi.tileSize,
            flag = f
        )
        updateFlag(f)

        // add map items
        appendItems(
            list = list
        )

        // write tile size
        out.write(fi.tileSize)

        // write file info text
        val txt = loadFileInfoText()
        out.writeString(txt)

        // write footer
        writeFooter(out)
    }

    /**
     * Method for loading common data from input stream.
     */
    override fun readMapData(
        list: MutableList<MapItem.Info>,
        input: ProtoInput
    ) {
        // The stored tile size passes through the same check, so an unsupported value read from
        // the stream throws here too.
        applyTileSize(
            size = input.tileSize(),
            flag = input.hasFlag()
        )
        readFooter(input)
        appendItems(
            list = list
        )
    }

    /**
     * Preferences and the flag are applied first, then the provider is picked by tile size: 256
     * takes registry id 1 and 512 takes id 5. An unsupported size throws after preferences and
     * flag are already set, and a missing registry entry makes the `!!` throw.
     */
    private fun applyTileSize(size: Int, flag: Boolean) {
        this.applyPreferences(
            preferences = PrefsRegistry.instance.preferences()
        )
        setFlag(flag)
        val r: OnlineMapProvider
        when (size) {
            256 -> {
                r = MapProviderRegistry.instance.get(1)!!
            }
            512 -> {
                r = MapProviderRegistry.instance.get(5)!!
            }
            else -> {
                throw IllegalArgumentException("Tile size $size not supported")
            }
        }
        applyProvider(
            provider = r
        )
    }

    // add map items
    private fun appendItems(list: MutableList<MapItem.Info>) {
        // Adds one Info per descriptor id, in the order ids() gives, to the caller's list without
        // clearing it. geometry() must be non-null or the `!!` throws.
        for (mdId in mapDescriptors().ids()) {
            val info = MapItem.Info.create(
                mapDescriptors().get(mdId),
                this.geometry()!!
            )
            list.add(info)
        }
    }

    /**
     * Load info about map from related map file.
     */
    fun loadFileInfo(): MapFileInfo? {
        // A fresh loader is opened on every call and closed on both paths. A non-OK result is
        // logged with its message and yields null.
        val reader = FileLoader()
        val res: LoadResult = reader.load(file)
        if (res != LoadResult.OK) {
            MapLogger.log("getFileInfo(), problem with loading map, e:" + res.message())
            reader.close()
            return null
        }
        val fi: MapFileInfo = reader.info()
        reader.close()
        return fi
    }

    override fun tileSize(): Int {
        val r: TileRenderer? = tileRenderer
        // Once readLayer has made a renderer, its tile size wins over the base value.
        val num: Int = if (r != null) {
            r.tileSize()
        } else {
            super.tileSize()
        }
        return num
    }

    override fun readLayer(layer: MapLayer) {
        val r: TileRenderer? = this.tileRenderer
        // The previous renderer's map is released before the renderer is replaced. world.osm.map
        // gets DefaultThemeRenderer and any other name gets ThemedTileRenderer, set before the
        // base readLayer runs.
        if (r != null) {
            r.releaseMap()
        }
        val name = file.name
        this.tileRenderer = if (StringUtils.matches(name, "world.osm.map")) {
            DefaultThemeRenderer(this) as TileRenderer
        } else {
            ThemedTileRenderer(this) as TileRenderer
        }
        super.readLayer(layer)
    }

    override fun getTile(request: TileRequest): TileContent {
        val r: TileRenderer? = this.tileRenderer
        // With no renderer, or a renderer that returns null, the result is an empty tile for the
        // request's key.
        var renderer: TileContent? = r?.renderTile(request)
        if (renderer != null) {
            return renderer
        }

        return TileContent.create(request.key())
    }

    override fun description(): CharSequence {
        // The file info is reloaded on each call. The result is empty when loading fails or the
        // info has no name.
        return loadFileInfo()?.name ?: ""
    }

    /** Themes of version 3 maps are set by the one manager of them. */
    override fun themeManager(): Any? = MapThemeManager.instance

    fun hasRenderer(): Boolean {
        // True only when a renderer exists and holds a map file.
        return tileRenderer?.mapFile != null
    }

    override fun addMapSources(list: MutableList<MapSourceInfo>): Boolean {
        var maps: MutableList<FileLoader> = ArrayList()
        var success: Boolean

        // For each source, the renderer's map first tries to read the path directly. Failing that,
        // the path is opened through MapManager, and only a MapFileV3 for which
        // TileRenderer.loadFile returns a loader is kept. Any other opened map is closed.
        for (src in list) {
            val file: File = File(src.path())
            if (!loadLocal(file)) {
                var map: MapItem? = MapManager.instance.openMap(file)
                if (map != null) {
                    success = map is MapFileV3
                    if (success) {
                        var factoryRes: FileLoader?
                        factoryRes = TileRenderer.loadFile(map as MapFileV3)
                        if (factoryRes != null) {
                            maps.add(factoryRes)
                            success = true
                        } else {
                            success = false
                        }
                    } else {
                        success = false
                    }
                    if (!success) {
                        map.close()
                    }
                }
            }
        }

        // The result reflects only the final add of collected loaders; direct reads in the loop do
        // not count.
        var result: Boolean = false
        val renderer: TileRenderer? = this.tileRenderer
        if (renderer != null) {
            val mapFile: MapFile? = renderer.mapFile
            if (mapFile != null) {
                result = mapFile.add(maps)
            }
        }
        // With no map file to hand them to, the collected loaders are closed here.
        if (renderer?.mapFile == null) {
            maps.forEach { it.close() }
        }
        return result
    }

    fun mapFileTarget(): File {
        val f: TileRenderer? = this.tileRenderer
        // Falls back to this object's own file when no renderer map is present.
        return f?.mapFile?.path() ?: file
    }

    override fun close() {
        // The base closes first, then the renderer's map is released.
        super.close()
        val tr: TileRenderer? = this.tileRenderer
        if (tr != null) {
            tr.releaseMap()
        }
    }

    private fun loadLocal(file: File): Boolean {
        val r: TileRenderer? = tileRenderer
        val target: MapFile? = r?.mapFile

        // True only when the renderer's map exists and accepts the file.
        return if (target != null) {
            target.read(file)
        } else {
            false
        }
    }

    companion object {

        const val DEFAULT_TYPE = 8
    }
}
