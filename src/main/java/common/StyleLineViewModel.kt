package common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.gis.R
import lib.ActivityViewModel
import o.LineSymbolizer
import o.ResourceUtils
import o.RuleSet
import o.SpinnerItem
import o.Stroke
import o.Symbolizer

/**
 * Line style of the edited layer ([ActivityViewModel.layer]): the line symbolizers of its basic
 * style, the first the line and a second its outline. Each change marks
 * [styleChanged]; [commitStyle] stores the style in the layer.
 */
class StyleLineViewModel(private val repository: ActivityViewModel) : ViewModel() {

    /** The style edited. */
    val style: RuleSet.Basic = (repository.layer?.getStyleMode() as? RuleSet.Basic)
            ?.takeIf { s -> s.symbolizers.any { it is LineSymbolizer } }
            ?: RuleSet.Basic(mutableListOf<Symbolizer>(LineSymbolizer()))

    /** The line. */
    val line: LineSymbolizer get() = style.symbolizers.filterIsInstance<LineSymbolizer>().first()

    /** The outline (the line itself while there is none). */
    val outline: LineSymbolizer get() = style.symbolizers.filterIsInstance<LineSymbolizer>().last()

    /** Whether the outline is on. */
    val showOutline = MutableLiveData(style.symbolizers.filterIsInstance<LineSymbolizer>().size > 1)

    /** True after each change not yet stored. */
    val styleChanged = MutableLiveData(false)

    /** Index in [getDashItems] of the line's pattern. */
    val dashIndex: Int get() = DASHES.indexOfFirst { it.contentEquals(line.stroke.dashArray) }.coerceAtLeast(0)

    /** Dash patterns offered: solid, dotted, dashed. */
    fun getDashItems(): List<SpinnerItem> = listOf(R.string.solid, R.string.dotted, R.string.dashed)
            .mapIndexed { i, title -> SpinnerItem(i) { this.title = ResourceUtils.getString(title) } }

    /** Units of sizes, each with the ordinal of its mode as id. */
    fun getUnitItems(): List<SpinnerItem> = listOf(
            SpinnerItem(Symbolizer.Mode.PIXEL.ordinal) { title = ResourceUtils.getString(R.string.pixels) },
            SpinnerItem(Symbolizer.Mode.METER.ordinal) { title = ResourceUtils.getString(R.string.meters) })

    fun selectDash(index: Int) = change { line.stroke.dashArray = DASHES[index] }

    fun selectUnits(id: Int) = change { line.mode = Symbolizer.Mode.values()[id] }

    fun setWidth(width: Float) = change { line.stroke.strokeWidth = width }

    fun setColor(color: Int) = change { line.stroke.color = color }

    /** Adds an outline (wider, black, under the line) or removes it. */
    fun setOutlineEnabled(enabled: Boolean) {
        if (enabled == (showOutline.value == true)) return
        change {
            val lines = style.symbolizers.filterIsInstance<LineSymbolizer>()
            style.symbolizers = if (enabled) {
                val stroke = Stroke.getDefaults().apply {
                    strokeWidth = line.stroke.strokeWidth + 2f
                    color = android.graphics.Color.BLACK
                }
                style.symbolizers + LineSymbolizer(stroke).apply { mode = line.mode }
            } else {
                style.symbolizers.filter { it !is LineSymbolizer || it === lines.first() }
            }
        }
        showOutline.value = enabled
    }

    fun selectOutlineUnits(id: Int) = change { outline.mode = Symbolizer.Mode.values()[id] }

    fun setOutlineWidth(width: Float) = change { outline.stroke.strokeWidth = width }

    fun setOutlineColor(color: Int) = change { outline.stroke.color = color }

    /** Stores the style in the layer. */
    fun commitStyle() {
        repository.layer?.setStyleMode(style)
        styleChanged.value = false
    }

    private fun change(action: () -> Unit) {
        action()
        styleChanged.value = true
    }

    companion object {
        private val DASHES = listOf(FloatArray(0), floatArrayOf(1f, 3f), floatArrayOf(6f, 4f))
    }
}
