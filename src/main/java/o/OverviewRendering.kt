package o

import android.content.Context
import app.createFileLayer
import android.graphics.RectF
import java.io.File
import kotlin.math.cos
import kotlin.math.max

/*
 * What OverviewRenderer asks of the app context, the item layers and the geometry helpers to
 * draw a track's preview off screen, beside the map on the screen.
 */

/** Area the item covers on the map (its bounds); empty while it has none. */
fun computeViewport(item: MapItemLayer): RectF = item.getBounds()?.let { RectF(it) } ?: RectF()

/** A new map content, apart from the map on the screen, to draw into a bitmap. */
fun Context.mapContent(): MapContent = MapContent()

/** The offline map the main map shows now, `null` for none. */
fun Context.currentMap(): MapFileBase? = (MapContent.instance.currentMap() as? MapLayerLocal)?.mapFile

/** File of the map. */
fun MapFileBase.file(): File = file

/** [geometry]'s bounds grown by [amount] (degrees) on every side. */
fun JtsGeometryUtils.expand(geometry: Geometry, amount: Double, simplify: Boolean): Geometry =
    grownBounds(geometry, amount, amount)

/** [geometry]'s bounds grown by [meters] on every side (longitude degrees widened by latitude). */
fun JtsGeometryUtils.scale(geometry: Geometry, meters: Double, simplify: Boolean): Geometry {
    val dLat = metersToDegrees(meters)
    val lat = Math.toRadians((geometry.minY() + geometry.maxY()) / 2.0)
    return grownBounds(geometry, dLat / max(cos(lat), 0.01), dLat)
}

/** True when the two geometries meet; `false` when the first is missing. */
fun JtsGeometryUtils.intersects(a: Geometry?, b: Geometry): Boolean = a != null && a.intersects(b)

private fun grownBounds(geometry: Geometry, dx: Double, dy: Double): Geometry =
    GeometryUtils.toGeometry(RectD(geometry.minX() - dx, geometry.minY() - dy,
        geometry.maxX() + dx, geometry.maxY() + dy))

/** Center of the geometry's bounds (x the longitude, y the latitude). */
fun Geometry.center(): Location2 = Location2((minY() + maxY()) / 2.0, (minX() + maxX()) / 2.0)

/** Puts [item] on the map under [key] (see [MapItemManager.addItem]). */
fun MapItemManager.add(key: String, item: MapItemLayer) = addItem(key, item)

/** Takes [item] off the map (see [MapItemManager.removeItem]). */
fun MapItemManager.remove(item: MapItemLayer): Boolean = removeItem(item)

/** Item layers drawn over the map. */
fun MapContent.layers(): MapItemManager = getItemManager()

/** Attribution of the map drawn. */
fun MapContent.attribution(): CharSequence = attributionText()

/**
 * Draws the map and its items onto [canvas] (off screen, see [MapContent.draw]) over a light
 * background; [clearBitmap] is the background's opacity.
 */
fun MapContent.render(canvas: android.graphics.Canvas, clearBitmap: Float, mode: MapDataCanvasView.Mode) {
    stubs.render.OffscreenMapRenderer.draw(canvas, clearBitmap)
    draw(mode, canvas.width, canvas.height, canvas)
}

/** Format code of the map (see [MapSourceInfo.mapType]). */
fun MapSourceInfo.type(): Int = mapType

/** The map file at [path] (a map's name is its path), `null` when it isn't a valid map file. */
fun MapManager.find(path: String): VectorMapFile? = load(path) as? VectorMapFile

/** Area the map covers, `null` when unknown. */
fun MapSource.area(): Geometry? = coverage

fun MapSource.setLoadingMode(mode: LoadingMode) {
    loadingMode = mode
}

/**
 * Shows [map] as this content's base map, centered on [center]; [notify] tells the listeners.
 * @return `true` once the map is shown
 */
fun MapContent.add(map: MapFileBase, center: Location2, notify: Boolean): Boolean {
    setBaseLayer(createFileLayer(map))
    setCenter(center)
    if (notify) notifyChanged()
    return true
}

/** Layer of the base map shown, `null` for none. */
fun MapContent.layerOf(): MapLayer? = currentMap()

/** A map file made of a group of maps: it draws the given maps of its group with it. */
interface MapFileGroup {
    fun setItems(items: List<MapSourceInfo>)
}

/**
 * Layer of one track for a preview: the track's line (a [TrackMarksLayer] that only shows it),
 * 3 px wide in the track's color, with switches for its label, points, direction marks and
 * selection.
 */
class TrackItemLayer(track: TrackRecord) : TrackMarksLayer(Track2.of(track)) {

    init {
        setStyle(previewStyle(track))
    }

    private var pointsShown = true
    private var directionShown = true
    private var canSelect = true

    fun setLabelVisible(visible: Boolean) = labelLayer.setLabelEnabled(visible)

    /** The track's line drawn in [style]'s width and colour (the track's colour for a colour of 0). */
    fun setStyle(style: PolylineStyle) {
        val line = style.lineStyle ?: return
        painter = TrackPathPainter(LineStyle().apply {
            color = if (line.color != 0) line.color else TrackUtils.getColor(track)
            width = line.width
        })
    }

    /** Order of the layer among the map's items. */
    fun setPriority(priority: Int) = setLayerIndex(priority)

    /** Which labels of the track's points are drawn. */
    fun setDrawMode(mode: ClusterOverlay.DrawMode) = setLayerModeOverride(mode)

    fun setPointsVisible(visible: Boolean) {
        pointsShown = visible
    }

    fun setDirectionVisible(visible: Boolean) {
        directionShown = visible
    }

    fun setSelectable(selectable: Boolean) {
        canSelect = selectable
    }
}

/** Line style of a track's preview: 3 px in the track's color. */
private fun previewStyle(track: TrackRecord): GeoDataStyle =
    GeoDataStyle().apply { setLineStyle(TrackUtils.getColor(track), 3f) }

/**
 * Mode code of a points layer: 1 for a track shown within the route planner
 * ([TrackMarksLayer.ReceiverKind.ROUTE_PLANNER]), 0 for a track shown as such and for other layers.
 */
fun MapItemLayer.mode(): Int =
    if ((this as? TrackMarksLayer)?.receiverKind == TrackMarksLayer.ReceiverKind.ROUTE_PLANNER) 1 else 0

/** Plain style of a track in a preview: a 3 px line in the track color (set by the layer). */
val SimpleTrackStyle: PolylineStyle = GeoDataStyle().apply { setLineStyle(0, 3f) }
