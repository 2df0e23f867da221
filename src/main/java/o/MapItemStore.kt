package o

import app.Logger4
import com.dradenia.locus.core.R
import java.io.File

/**
 * Map items files (points and tracks of a GPX, KML ... file of the map items folder) shown on the
 * main map: each file's content is one group ([OverlayGroup]) among the items of the main map's
 * content ([MapItemManager]), under a key of its path: its tracks as track layers ([TrackMarksLayer], shown only),
 * its points as one points layer ([ClusterOverlay]).
 */
object MapItemStore {

    private fun key(file: File) = "MAP_ITEM_FILE_" + file.absolutePath

    private fun items(): MapItemManager = MapContent.instance.getItemManager()

    /** The group of [file] shown on the map, null when it is not shown. */
    @JvmStatic
    fun find(file: File): MapItemLayer? = items().itemByKey(key(file))

    /** The group of the file [ref] shown on the map, null when it is not shown. */
    @JvmStatic
    fun getLayer(ref: FileRef): MapItemLayer? = find(File(ref.getPath()))

    /** The files shown on the map. */
    @JvmStatic
    fun shownFiles(): List<File> = ArrayList<File>().also { files ->
        items().allItems { files.addAll(listOfNotNull(it.key.takeIf { k -> k.startsWith("MAP_ITEM_FILE_") }?.let { k -> File(k.removePrefix("MAP_ITEM_FILE_")) })); true }
    }

    /** Takes [file] off the map. */
    @JvmStatic
    fun hide(file: File) {
        items().removeKey(key(file))
        MapContent.instance.refresh()
    }

    /** Takes the file [ref] off the map. */
    @JvmStatic
    fun remove(ref: FileRef) = hide(File(ref.getPath()))

    /**
     * Reads [file] ([FileParser]) and shows its points and tracks on the map; with [center] the map
     * is centred on them. [onDone] runs afterwards, also when the file can't be read.
     */
    @JvmStatic
    fun load(file: File, center: Boolean, onDone: Runnable?) {
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                items().addItem(key(file), group(points, tracks))
                val locations = points.map { it.location } + tracks.flatMap { it.locations }
                if (center && locations.isNotEmpty()) {
                    MapContent.instance.measurement.showLocations(locations.toTypedArray(), true)
                }
                MapContent.instance.refresh()
            }

            override fun onFileFailed(file: File, e: Exception) {
                Logger4.e(e, "MapItemStore", "load($file), file can't be read")
                ToastHelper.show(ResourceUtils.getString(R.string.problem_with_file_X, file.name))
            }

            override fun onParseEnd() {
            }
        })
        onDone?.run()
    }

    // the group of a file's content: its tracks as "track_0", "track_1" ..., its points as "points"
    private fun group(points: List<ProfileRecord>, tracks: List<TrackRecord>): OverlayGroup {
        val group = OverlayGroup()
        tracks.forEachIndexed { i, track -> group.addChild("track_$i", TrackMarksLayer(track, true)) }
        if (points.isNotEmpty()) {
            val layer = ClusterOverlay()
            layer.addTracks(points.mapIndexed { i, point ->
                Track(point.name, TrackPoint(point.location)).also { it.id = i.toLong() }
            })
            group.addChild("points", layer)
        }
        return group
    }

    /** The content of [file] read from the disk (not shown on the map), null when it can't be read. */
    @JvmStatic
    fun read(file: File): OverlayGroup? {
        var group: OverlayGroup? = null
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                group = group(points, tracks)
            }

            override fun onFileFailed(file: File, e: Exception) {
                Logger4.e(e, "MapItemStore", "read($file), file can't be read")
            }

            override fun onParseEnd() {
            }
        })
        return group
    }
}
