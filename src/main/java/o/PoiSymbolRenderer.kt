/*
 * Turns the point-of-interest symbols of one feature, as drawn by a theme, into scaled bitmap
 * images attached to records. A call to render stores its input in zoom, resets symbolIndex to -1,
 * builds a tile source and render context, and asks the theme to render points through the
 * listener. While symbolIndex is -1, each symbol callback creates a new record from the stored
 * input. It then attaches a cached or newly decoded bitmap to that record. setLevel drops the
 * cache whenever the level changes, so cached bitmaps serve only one level.
 */
package o

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import app.Logger4

class PoiSymbolRenderer(val name: String, private val style: ThemeLoadTask) : BaseRenderer() {

    private var zoom: RenderInput? = null
    private var lastLevel: Int = 0
    private var symbolIndex: Int = 0

    /**
     * Keyed by symbol, so each symbol is written and decoded at most once per level; emptied in
     * setLevel.
     */
    private val symbolCache = HashMap<SymbolImage, Bitmap>()
    private var scaleMode: Int = -1
    private var symbolSize = StringParser.instance.scale(2f, true).toInt()

    private var listener: RenderListener = object : RenderListener {
        override fun renderPointOfInterestSymbol(ns: RenderContext, lf: Geometry, i: Int, mj: LabelOptions, lb: SymbolImage?, mj1: RenderData) {
            // get or create image
            val renderData = if (symbolIndex == -1) {
                // Depends on render having set zoom first; if the listener ran before any render
                // call, the non-null assertion would throw.
                zoom!!.createRecord().also { records().add(it) }
            } else {
                records()[symbolIndex]
            }

            // create bitmap based on symbol
            lb ?: return
            // A null symbol returned above after the record was already created and added, leaving
            // that record without an image.
            var bitmap = symbolCache[lb]
            if (bitmap == null) {
                // write new image
                val output = ByteArrayOutputStream()
                lb.writeImage(output)

                // scale bitmap
                bitmap = BitmapCodec.decode(output.toByteArray())!!
                // Three scaling steps run in order: first to symbolSize with scaleMode, then a
                // resize and a final scale by read values.
                bitmap = BitmapCodec.scale(bitmap, symbolSize, scaleMode)
                bitmap = BitmapTools.resize(bitmap, 2f.read().toInt())
                bitmap = ImageScaler.scale(bitmap, 1f.read())

                // add into cache
                symbolCache[lb] = bitmap
            }
            renderData.setImage(GeoDataStyleFactory.createImage(bitmap, false))

            // The style name and mode are set only when the created image carries a style;
            // otherwise nothing is set and a warning may be logged.
            if (renderData.geoStyle != null) {
                renderData.geoStyle!!.setStyleName("LoMapsDbPoi.base")
                renderData.geoStyle!!.setMode(2)
            } else {
                // report problem only if warnings are enabled
                val logger = LogCategory.default
                // The warning is built only when the default category allows WARN or lower, so
                // formatting is skipped at stricter levels.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "renderPointOfInterestSymbol($ns, $lf, $i, $mj, $lb, $mj1), " +
                                    "problem with creating an style")
                }
            }
        }

        // ignored rendering items:
        override fun renderArea(ns: RenderContext, f: Float, ls: Segment, ls1: Segment, i: Int, mj: RenderData) {}
        override fun renderCircle(ns: RenderContext, ls: Segment, f: Float, lh: Ring, i: Int, ms: StyleOptions) {}
        override fun renderLabel(ns: RenderContext, lf: Geometry, i: Int, s: String, f: Float, ls: Segment, ls1: Segment, z: Boolean, f1: Float, f2: Float, mb: TextOptions, ms: StyleOptions) {}
        override fun renderPath(ns: RenderContext, lf: Geometry, i: Int, s: String, f: Float, f1: Float, ls: Segment, ls1: Segment, lt: Text, i1: Int, mj: RenderData) {}
        override fun renderSegment(ns: RenderContext, ls: Segment, ls1: Segment, i: Int, ms: StyleOptions) {}
        override fun renderSymbol(ns: RenderContext, lf: Geometry, i: Int, lb: SymbolImage, ms: StyleOptions) {}
        override fun renderTextPath(ns: RenderContext, lf: Geometry, i: Int, s: String, f: Float, f1: Float, ls: Segment, ls1: Segment, lt: Text, i1: Int, ms: StyleOptions) {}
        override fun renderSymbolPath(ns: RenderContext, lf: Geometry, i: Int, lb: SymbolImage, f: Float, mj: LabelOptions, z: Boolean, f1: Float, f2: Float, lv: Curve, ms: StyleOptions) {}
    }


    override fun setLevel(level: Int) {
        // clear cache for all for last drawn level
        if (lastLevel != level) {
            // Clears only on a real change: setLevel(15) twice keeps the cache, and a later
            // setLevel(16) clears it.
            symbolCache.clear()
        }
        lastLevel = level
        super.setLevel(level)
    }

    override fun render(input: RenderInput, dataObject: String) {
        // reset some variables
        symbolIndex = -1
        this.zoom = input

        // generate tiling configuration
        val tileSpec = TileSpec(
                rowsOfTiles = 0,
                columnsOfTiles = 0,
                zoomLevel = (lastLevel - 8).toByte(),
                pixels = 256
        )

        // set filter
        val tileFilter: TileFilter = TileFilterImpl(TileFilterImpl.Mode.RETURN_ALL)

        // set default rendering style
        val renderTheme = style
        // The tile spec's zoom level is lastLevel minus 8, so level 15 gives 7, and the value is
        // then truncated to a byte.
        val tileSource = TileSource(tileSpec, tileFilter, renderTheme, MapLayer2.displayModel(), LocalThemeManager.textScale(), true, false)

        // create mapping object
        val tileMapper = TileMapper(MapLayer2.graphicFactory() as ThemeTemplate)

        // create render context
        val renderContext = RenderContext(tileSource, tileMapper)

        // data object contains information about current feature (tags and geometry)
        val currTagEntries = input.tags().map { TagEntry(it.key(), it.value()) }
        val extent = MapBounds(input.size().latitude(), input.size().longitude())
        // The feature is id 0 with copied tag entries and a bounds built from the input size's
        // latitude and longitude.
        val currentObject = RenderData(0, currTagEntries, extent)

        // render objects
        this.style.get().renderPoints(listener, renderContext, currentObject)
    }
}
