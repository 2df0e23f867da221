package o

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.gis.R
import lib.ActivityViewModel

/**
 * Polygon style of the edited layer ([ActivityViewModel.layer]): the first polygon symbolizer of
 * its basic style (a new one when the layer has none). Each change marks [updated];
 * [applyChanges] stores the style in the layer.
 */
class StylePolygonViewModel(private val repository: ActivityViewModel) : ViewModel() {

    /** The style edited. */
    val style: RuleSet.Basic = (repository.layer?.getStyleMode() as? RuleSet.Basic)
            ?.takeIf { s -> s.symbolizers.any { it is PolygonSymbolizer } }
            ?: RuleSet.Basic(mutableListOf<Symbolizer>(PolygonSymbolizer()))

    /** The symbolizer the controls set. */
    val polygon: PolygonSymbolizer = style.symbolizers.filterIsInstance<PolygonSymbolizer>().first()

    /** True after each change not yet stored. */
    val updated = MutableLiveData(false)

    /** Dash patterns offered: solid, dotted, dashed. */
    fun getDashes(): List<SpinnerItem> = listOf(R.string.solid, R.string.dotted, R.string.dashed)
            .mapIndexed { i, title -> SpinnerItem(i) { this.title = ResourceUtils.getString(title) } }

    /** Index in [getDashes] of the stroke's pattern. */
    fun getDashIndex(): Int = DASHES.indexOfFirst { it.contentEquals(polygon.stroke.dashArray) }.coerceAtLeast(0)

    /** Units of sizes, each with the ordinal of its mode as id. */
    fun getSizeUnits(): List<SpinnerItem> = listOf(
            SpinnerItem(Symbolizer.Mode.PIXEL.ordinal) { title = ResourceUtils.getString(R.string.pixels) },
            SpinnerItem(Symbolizer.Mode.METER.ordinal) { title = ResourceUtils.getString(R.string.meters) })

    fun setDash(index: Int) = change { polygon.stroke.dashArray = DASHES[index] }

    fun setSizeUnits(id: Int) = change { polygon.mode = Symbolizer.Mode.values()[id] }

    fun setStrokeWidth(width: Float) = change { polygon.stroke.strokeWidth = width }

    fun setFillColor(color: Int) = change { polygon.fill.setColor(color) }

    fun setStrokeColor(color: Int) = change { polygon.stroke.color = color }

    /** Stores the style in the layer. */
    fun applyChanges() {
        repository.layer?.setStyleMode(style)
        updated.value = false
    }

    private fun change(action: () -> Unit) {
        action()
        updated.value = true
    }

    companion object {
        private val DASHES = listOf(FloatArray(0), floatArrayOf(1f, 3f), floatArrayOf(6f, 4f))
    }
}
