/*
 * Shows one map file as a lazily loaded map source. prepare(layer) builds a BitmapRenderer from a
 * fresh painter, and loadTile needs that renderer. Without it, each tile gets fallback content.
 * addEntries builds the file's entries from the bounds a painter reads and from the zoom range of
 * the map provider.
 */
package o

import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import com.dradenia.locus.core.R
import java.io.File
import java.io.IOException
import common.AppHolder

/**
 * Map source which represents generic map file.
 *
 * @param [f]  File with map content.
 */
class FileMapSource(f: File) : MapFileBase(101401, f, LoadingMode.ALWAYS_LAZY) {

    /**
     * Reference to map renderer used for displaying tiles on the map.
     */
    private var mapRenderer: BitmapRenderer? = null

    private var ready = false
    private var customBounds = false
    @DrawableRes
    override fun iconResId(): Int {
        return R.drawable.ic_custom_map_img
    }


    override fun isReady(): Boolean {
        return ready
    }

    override fun hasCustomBounds(): Boolean {
        return customBounds
    }

    override fun zoomOffset(): Int {
        // Uses the base offset while no renderer exists, which is the case before prepare(layer).
        return mapRenderer?.zoomOffset() ?: super.zoomOffset()
    }

    override fun prepare() {
        super.prepare()
    }

    @UiThread
    override fun prepare(layer: MapLayer) {
        super.prepare(layer)
        mapRenderer = BitmapRenderer(createPainter())
    }

    @Throws(IOException::class)
    override fun loadTile(request: TileImageRequest): TileContent {
        // Fallback is also used when render yields null.
        return mapRenderer?.render(request)
            ?: TileContent.fallback(request.tileInfo())
    }

    private fun createPainter() = Painter().apply {
        paint(mapFile(), true, DefaultMarkerFactory())
    }

    /** Zoom levels (pages) of the map file: those of its map type. */
    private fun File.pages(): List<Int> = (mapProvider.getMinZoom()..mapProvider.getMaxZoom()).toList()

    /** Calibration of the map file's zoom level [zoom]. */
    private fun File.getPage(zoom: Int): Calibration = mapProvider.getMapDescriptor(zoom)

    override fun readEntries(list: MutableList<Entry>, reader: RandomAccessReader) {
    }

    override fun addEntries(list: MutableList<Entry>, writer: ByteArrayWriter) {
        // This is set first because the coverage setter ignores invalid geometry, so this default
        // stays if the rectangle below is rejected, and the later coverage!! relies on it.
        coverage = AppHolder.instance.defaultCoverage()

        MapProviderRegistry.create(3)!!.let {
            this.configureProvider(it)
            createPainter().apply {

                var l = left.toDouble().snapToTile()
                var t = top.toDouble().snapToTile()
                var r = right.toDouble().snapToTile()
                var b = bottom.toDouble().snapToTile()
                RectD(l, t, r, b).let {
                    var d = 0.001
                    // A zero edge is replaced from its neighbour, offset by d: left 0 with top
                    // 10.0 gives left 10.001, and right 0 with bottom 5.0 gives right 4.999.
                    if (it.left == 0.0 && it.top != 0.0) {
                        it.left = it.top + d
                    }
                    if (it.top == 0.0 && it.left != 0.0) {
                        it.top = it.left - d
                    }
                    if (it.right == 0.0 && it.bottom != 0.0) {
                        it.right = it.bottom - d
                    }
                    if (it.bottom == 0.0 && it.right != 0.0) {
                        it.bottom = it.right + d
                    }

                    coverage = GeometryUtils.toGeometry(it)
                }
                // The painter is released once its bounds have been read.
                recycle()
            }

            // Adds one entry per zoom from the provider's min to max, inclusive: min 3 and max 5
            // give three entries with the same coverage.
            mapFile().pages().forEach {
                val page = mapFile().getPage(it)
                list.add(Entry.create(page, coverage!!))
            }
        }
    }
}
