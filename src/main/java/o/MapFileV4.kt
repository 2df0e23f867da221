/*
 * Describes a vector map file whose tiles come from a MapLayer2 created in readLayer. writeMapData
 * reads FileInfoV4, then applies bounds, name and a validity flag with a fixed provider. It
 * appends descriptor items, each bound to the default provider, and writes the info text and
 * footer. readMapData restores the flag from the stream, reads the footer, then appends items.
 * Until readLayer runs, getTile returns empty content, tileSize falls back to the base value and
 * map sources are refused.
 */
package o

import com.dradenia.locus.core.R
import java.io.File
import o.MapFileBase as MapItem
import stubs.render.MapLayer2
import app.Logger4

class MapFileV4(file: File) : VectorMapFile(
    version = 101603,
    file = file
) {

    // layer with map file
    private var layer: MapLayer2? = null

    /**
     * Override to specify specific bitmap icon for this map
     */
    override fun iconRes(): Int {
        return if (kind() == VectorMapFile.Kind.DRADENIA) {
            R.drawable.ic_lomaps_v4
        } else {
            R.drawable.ic_custom_map_vec_v4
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
        // loadFileInfo returns null on any read failure, so the `!!` above throws before anything
        // is applied.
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

        // decide validity
        val f = MapManager.instance.isValid(fi)
        // Validity is judged from the whole file info; the provider set alongside it does not
        // depend on tile size.
        applyFlag(flag = f)
        updateFlag(f)

        // add map items
        appendItems(
            list = list
        )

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
        // The flag comes from the stream and nothing about tile size is read, so the footer
        // follows directly.
        applyFlag(flag = input.hasFlag())
        readFooter(input = input)
        appendItems(list)
    }

    /**
     * Applies preferences and the flag, then always uses provider id 1; the `!!` throws if the
     * registry has no such entry.
     */
    private fun applyFlag(flag: Boolean) {
        this.applyPreferences(
            preferences = PrefsRegistry.instance.preferences()
        )
        setFlag(flag)
        val r = MapProviderRegistry.instance.get(1)!!
        applyProvider(
            provider = r
        )
    }

    // add map items
    private fun appendItems(list: MutableList<MapItem.Info>) {
        for (md in mapDescriptors().ids()) {
            val descriptor: MapDescriptor = mapDescriptors().get(md)
            // Each descriptor is copied with the default provider before its Info is built.
            // geometry() must be non-null or the `!!` throws.
            val info: MapItem.Info = MapItem.Info.create(
                descriptor.withProvider(MapProviderDefaults.instance.defaultProvider()),
                this.geometry()!!
            )
            list.add(info)
        }
    }

    fun loadFileInfo(): FileInfoV4? {
        try {
            // The reader is closed in finally even when read throws. Any exception, including one
            // from opening the reader, lands in the catch and yields null.
            val reader = FileReaderV4(file)
            val fi: FileInfoV4? = try {
                reader.read()
            } finally {
                reader.close()
            }
            return fi
        } catch (e: Exception) {
            val log = LogCategory.default
            // The error is logged only when the default category's minimum priority is at or below
            // error.
            if (log.minPriority.priority <= LogLevel.ERROR.priority) {
                val text = LogFormatter.format(log, null)
                Logger4.e(e, text, "fileInfo, create")
            }
            return null
        }
    }

    override fun tileSize(): Int {
        val r: MapLayer2? = layer
        // Once readLayer has made a layer, its size wins over the base value.
        val num: Int = if (r != null) {
            r.size()
        } else {
            super.tileSize()
        }
        return num
    }

    override fun readLayer(layer: MapLayer) {
        // Each call makes a new MapLayer2 for this file before the base readLayer runs.
        this.layer = MapLayer2(this)
        super.readLayer(layer)
    }

    override fun getTile(request: TileRequest): TileContent {
        // With no layer, or a null tile from it, the result is an empty tile for the request's
        // key.
        var renderer = this.layer?.loadTile(request)
        if (renderer != null) {
            return renderer
        }
        return TileContent.create(request.key())
    }

    override fun description(): CharSequence {
        // The file info is reloaded on each call; the result is empty on failure or a missing
        // name.
        return loadFileInfo()?.name.orEmpty()
    }

    fun hasLayer(): Boolean {
        return layer != null
    }

    fun loadFile(file: File): Boolean {
        val r: MapLayer2? = layer
        // False when there is no layer yet.
        return r?.read(file) ?: false
    }

    /** The map's layer takes [file] in (same as [loadFile]). */
    fun accepts(file: File): Boolean = loadFile(file)

    override fun addMapSources(list: MutableList<MapSourceInfo>): Boolean {
        val layer: MapLayer2? = this.layer
        // With no layer, false is returned without opening any source.
        val result = if (layer == null) {
            false
        } else {
            var t = false
            for (src in list) {
                // A path the layer reads directly is skipped. Otherwise the map is opened, and
                // only a MapFileV4 that the layer adds is kept; any other opened map is closed.
                // The result is true only when at least one opened map was added.
                if (!layer.read(File(src.path()))) {
                    var map: MapItem? = MapManager.instance.openMap(File(src.path()))
                    if (map != null) {
                        val res = (map is MapFileV4
                                && layer.add(map))
                        if (!res) {
                            map.close()
                        } else {
                            t = true
                        }
                    }
                }
            }
            t
        }
        return result
    }

    override fun close() {
        // The base closes first, then the layer if one exists.
        super.close()
        layer?.close()
    }

}
