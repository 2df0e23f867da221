/*
 * Places distance labels along a track on the map, spaced by an interval that depends on zoom
 * level and on the unit setting. Each call to updateItems clears the overlay and builds distance
 * rings with RingBuilder at that interval. It then turns each matching ring into a labelled Track
 * marker and re-initializes the overlay. Moving, drawing and canvas rendering are all passed
 * straight to the same ClusterOverlay, so that overlay is the only state the drawing code reads.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.dradenia.locus.core.R

class DistanceRingLayer(
        catalog: TrackRecord,
        lineStyle: LineStyle = catalog.style!!.lineStyle!!,
        useOriginal: Boolean = true
) : MapItemLayer() {

    /**
     * Marker overlay styled from the track's line colour, with clustering, its mode and label
     * visibility set to disabled, and hidden when it has no items.
     */
    private val overlay = ClusterOverlay(createStyle(lineStyle)).apply {
        setRadius(ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS))
        setLabelVisibility(MapItemLayer.Mode.DISABLE)
        setClusterEnabled(false)
        setMode(MapItemLayer.Mode.DISABLE)
        setVisibleWhenEmpty(false)
    }

    private val catalog: TrackRecord
    private val lineStyle: LineStyle
    private val useOriginal: Boolean

    init {
        this.catalog = catalog
        this.lineStyle = lineStyle
        this.useOriginal = useOriginal
    }

    /**
     * Left empty, so map queries never return these distance marks.
     */
    override fun onQuery(results: MutableList<FeatureQuery.Result>, area: RectF, callback: MapItemLayer.Callback) {
    }

    override fun updateItems(): Boolean {
        // Returning early leaves the overlay untouched, so marks from the previous update stay in
        // place while the viewport is hidden.
        if (mapContext().viewport.isHidden) {
            return false
        }

        overlay.replaceTracks(mutableListOf())

        // A negative result means no interval for this zoom, and the overlay is then initialized
        // with no marks.
        val distanceMeters = radiusMeters()
        if (distanceMeters > 0) {
            val builder = RingBuilder(RingBuilder.Type.DISTANCE, distanceMeters).apply {
                setCircular(true)
            }

            // When useOriginal is false, the builder runs on a registered copy instead of catalog
            // itself.
            if (useOriginal) {
                builder.build(catalog)
            } else {
                val copy = catalog.getCopy() as TrackRecord
                CatalogRegistry.register(copy)
                builder.build(copy)
            }

            // Keeps only rings within 1 metre of the interval: with 5000, a ring at 4999.5 is kept
            // and one at 5002 is dropped.
            builder.rings()
                    .filterNot { Math.abs(it.distance - distanceMeters) > 1.0 }
                    .forEach { ring ->
                        val location = LocationLists.findLocation(ring.index) ?: return@forEach
                        val distanceStr =
                                DisplayFormatter.distance().format(ring.value + distanceMeters, false)
                        val mark =
                                Track(StringUtils.pad(distanceStr), location).apply {
                                    prepareToShow()
                                }
                        overlay.addTrack(mark)
                    }
        }

        // The overlay's result becomes this method's return value.
        return overlay.initialize()
    }

    override fun onMove(x: Float, y: Float, z: Boolean) {
        overlay.onMove(x, y, z)
    }

    override fun onDraw(canvas: Canvas, x: Int, y: Int) {
        overlay.draw(canvas, x, y)
    }

    override fun drawOn(canvas: Canvas, transform: ViewportTransform) {
        overlay.drawOn(canvas, transform)
    }

    /**
     * Returns the label interval in metres, or -1 below zoom 17. Each miles branch is a whole-mile
     * multiple of 1609.344 m, and each nautical branch a multiple of 1852 m.
     */
    private fun radiusMeters(): Double {
        val zoom = zoomLevel
        return when (UnitSettings.formatter.unitsType) {
            // radii in miles
            2, 3, 4, 5 -> when (zoom) {
                // Only exactly 17 matches here, so zoom 16 falls through to -1. Zoom 17 gives 50
                // miles.
                17 -> 80467.2
                18 -> 40233.6
                19 -> 16093.44
                20 -> 8046.72
                21 -> 3218.688
                else -> when {
                    zoom >= 22 -> 1609.344
                    else -> -1.0
                }
            }
            // radii in nautical miles
            6 -> when {
                // Zoom 17 and 18 share 25 nautical miles.
                zoom >= 17 && zoom < 19 -> 46300.0
                zoom == 19 -> 18520.0
                zoom == 20 -> 9260.0
                zoom == 21 -> 3704.0
                zoom >= 22 -> 1852.0
                else -> -1.0
            }
            else -> when {
                // In the remaining unit types, zoom 17 and 18 share 50 km, and the interval keeps
                // shrinking down to 1 km from zoom 24 up.
                zoom >= 17 && zoom < 19 -> 50000.0
                zoom == 19 -> 25000.0
                zoom == 20 -> 10000.0
                zoom == 21 -> 5000.0
                zoom >= 22 && zoom < 24 -> 2000.0
                zoom >= 24 -> 1000.0
                else -> -1.0
            }
        }
    }

    private fun createStyle(lineStyle: LineStyle): GeoDataStyle {
        val color = lineStyle.color
        return GeoDataStyleFactory.createStyle(createIcon(color), false)!!.apply {
            setStrokeWidth(2)
            slot = Slot().apply {
                // The background is the line colour at alpha 150 of 255.
                setBackgroundColor(ColorHelper.withAlpha(color, 150))
                fillAlpha = 0.8f
            }
        }
    }

    /**
     * Draws a 24×24 plus sign, first as an 8 px cross in the theme line colour. A 4 px cross in
     * the track colour goes on top of it.
     */
    private fun createIcon(color: Int): Bitmap {
        val icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            this.color = ThemeColors.lineColor
            strokeWidth = 8f
        }

        val canvas = Canvas(icon)
        canvas.drawLine(12f, 0f, 12f, 24f, paint)
        canvas.drawLine(0f, 12f, 24f, 12f, paint)
        paint.color = color
        paint.strokeWidth = 4f
        // The inner cross stops 2 px short of each edge, so the outer colour shows as an outline
        // at the arm ends as well as along the sides.
        canvas.drawLine(12f, 2f, 12f, 22f, paint)
        canvas.drawLine(2f, 12f, 22f, 12f, paint)

        return icon
    }
}
