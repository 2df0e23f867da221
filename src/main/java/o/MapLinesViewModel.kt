package o

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.LayerDb
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Model of [MapLinesFragment]: lines parallel to a line feature (the argument "item_id" of the layer
 * "layer"), on one [flag] side of it, [title] metres apart, [subtitle] of them, optionally smoothed
 * ([enabled]). [lines] follows each change; [create] stores them in the feature's layer with its
 * values.
 */
class MapLinesViewModel(handle: SavedStateHandle) : ScreenViewModel() {

    class Settings {
        /** Side of the line the lines are made on. */
        enum class Side(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
            LEFT(R.string.left, R.drawable.ic_arrow_complex_left),
            RIGHT(R.string.right, R.drawable.ic_arrow_complex_right)
        }
    }

    private val project = ProjectManager.get().openedProject()

    /** Layer of the feature. */
    val source: LayerDb? = handle.get<String>("layer")?.let { project?.getLayerDb(it) }

    private val itemId = handle.get<Long>("item_id") ?: 0L

    /** The feature the lines follow (none when it is not found). */
    val items: List<GeoItem> = listOfNotNull(source?.let { project?.getDb()?.loadItem(it, itemId) })

    private val line: Array<Coordinate> =
        (items.firstOrNull()?.geometry as? LineStringGeometry)?.coordinates() ?: emptyArray()

    /** The lines made with the current values. */
    val lines = MutableStateFlow<List<Array<Coordinate>>>(emptyList())

    /** True while the lines are being made. */
    val generating = MutableStateFlow(false)

    val flag = FormField(Settings.Side.LEFT)

    /** Distance of the lines in metres. */
    val title = FormField("10")

    /** Number of the lines. */
    val subtitle = FormField("1")

    /** The lines are smoothed. */
    val enabled = FormField(false)

    init {
        viewModelScope.launch {
            combine(flag.flow, title.flow, subtitle.flow, enabled.flow) { side, distance, count, smooth ->
                Params(side, distance.trim().toDoubleOrNull(), count.trim().toIntOrNull(), smooth)
            }.collectLatest { params ->
                if (params.distance == null || params.count == null) return@collectLatest
                generating.value = true
                lines.value = withContext(Dispatchers.Default) { make(params) }
                generating.value = false
            }
        }
    }

    private class Params(val side: Settings.Side, val distance: Double?, val count: Int?, val smooth: Boolean)

    private fun make(params: Params): List<Array<Coordinate>> {
        if (line.size < 2) return emptyList()
        val step = if (params.side == Settings.Side.RIGHT) -params.distance!! else params.distance!!
        return (1..params.count!!.coerceIn(0, MAX_LINES)).map { i ->
            val offset = GeometryTools.offset(line, step * i, false)
            if (params.smooth) smooth(offset) else offset
        }
    }

    /** Rounds the corners of [coords] (corner cutting, twice), keeping its ends. */
    private fun smooth(coords: Array<Coordinate>): Array<Coordinate> {
        var out = coords.toList()
        repeat(2) {
            if (out.size < 3) return@repeat
            val next = ArrayList<Coordinate>(out.size * 2)
            next.add(out.first())
            for (i in 0 until out.size - 1) {
                val a = out[i]
                val b = out[i + 1]
                next.add(Coordinate(0.75 * a.x + 0.25 * b.x, 0.75 * a.y + 0.25 * b.y, a.z))
                next.add(Coordinate(0.25 * a.x + 0.75 * b.x, 0.25 * a.y + 0.75 * b.y, b.z))
            }
            next.add(out.last())
            out = next
        }
        return out.toTypedArray()
    }

    /**
     * Stores the lines in the feature's layer, each with the feature's values, and closes the
     * screen; wrong values show their errors instead.
     */
    fun create() {
        val distanceOk = title.check(UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid)) {
            (it.trim().toDoubleOrNull() ?: 0.0) > 0.0
        }
        val countOk = subtitle.check(UiText.Resource(com.dradenia.locus.core.R.string.field_value_is_not_valid)) {
            (it.trim().toIntOrNull() ?: 0) in 1..MAX_LINES
        }
        val layer = source ?: return
        val feature = items.firstOrNull() ?: return
        val project = project ?: return
        if (!distanceOk || !countOk) return
        val made = make(Params(flag.value, title.value.trim().toDouble(), subtitle.value.trim().toInt(), enabled.value))
        for (coords in made) {
            val copy = GeoItem()
            for ((column, value) in feature.getValues()) {
                if (!column.equals(LayerScheme.COLUMN_ATTACH, true)) {
                    copy.setValue(column, value)
                }
            }
            copy.geometry = LineStringGeometry(coords)
            project.insertItem(layer, copy)
        }
        project.refreshContent()
        close()
    }

    private companion object {
        const val MAX_LINES = 100
    }
}
