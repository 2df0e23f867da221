package o

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import app.LayerDb
import kotlin.math.cos
import kotlin.math.max

/** Lines of one layer of a map preview: [base] lines drawn plain, [lines] highlighted. */
class PreviewLayer(val base: List<Array<Coordinate>>, val lines: List<Array<Coordinate>>)

/** What a map preview shows: its layers by key; a change redraws the preview. */
class MapPreviewState {
    val layers: SnapshotStateMap<String, PreviewLayer> = mutableStateMapOf()
}

/** Map previews of the screens. */
class MapPreviews private constructor() {

    /** A new, empty preview. */
    fun createState(): MapPreviewState = MapPreviewState()

    companion object {
        private val instance = MapPreviews()

        @JvmStatic
        fun getInstance(): MapPreviews = instance
    }
}

/** Fills a map preview's layers. */
object MapContentSetup {

    /**
     * Sets the layer [key] of [state]: the line features [items] of the layer [source], and the
     * [tracks] made from them.
     */
    fun setup(state: MapPreviewState, key: String, source: LayerDb?, items: List<GeoItem>, tracks: List<Array<Coordinate>>) {
        val base = if (source == null) emptyList() else items.mapNotNull { (it.geometry as? LineStringGeometry)?.coordinates() }
        state.layers[key] = PreviewLayer(base, tracks)
    }
}

/**
 * Draws the layers of [state], fitted into its size (a plain projection around their mean
 * latitude). [interactive] lets the map move; this preview does not.
 */
@Composable
fun MapPreview(state: MapPreviewState, interactive: Boolean, modifier: Modifier = Modifier) {
    val layers = state.layers.values.toList()
    Canvas(modifier.background(Color(0xFFEFEDE6))) {
        val all = layers.flatMap { it.base + it.lines }.flatMap { it.asList() }
        if (all.isEmpty()) return@Canvas
        val k = cos(Math.toRadians(all.map { it.y }.average()))
        val minX = all.minOf { it.x } * k
        val maxX = all.maxOf { it.x } * k
        val minY = all.minOf { it.y }
        val maxY = all.maxOf { it.y }
        val pad = 8.dp.toPx()
        val scale = minOf((size.width - 2 * pad) / max(maxX - minX, 1e-9), (size.height - 2 * pad) / max(maxY - minY, 1e-9))
        val dx = (size.width - (maxX - minX) * scale) / 2
        val dy = (size.height - (maxY - minY) * scale) / 2
        fun point(c: Coordinate) = Offset((dx + (c.x * k - minX) * scale).toFloat(), (size.height - dy - (c.y - minY) * scale).toFloat())
        fun draw(coords: Array<Coordinate>, color: Color) {
            if (coords.size < 2) return
            val path = Path()
            coords.forEachIndexed { i, c -> point(c).let { if (i == 0) path.moveTo(it.x, it.y) else path.lineTo(it.x, it.y) } }
            drawPath(path, color, style = Stroke(2.dp.toPx()))
        }
        layers.forEach { layer ->
            layer.base.forEach { draw(it, Color.DarkGray) }
            layer.lines.forEach { draw(it, Color(0xFFD32F2F)) }
        }
    }
}

private val Int.dp: androidx.compose.ui.unit.Dp get() = androidx.compose.ui.unit.Dp(this.toFloat())
