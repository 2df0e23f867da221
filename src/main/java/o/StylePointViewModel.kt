package o

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.gis.R
import lib.ActivityViewModel

/**
 * Point style of the edited layer ([ActivityViewModel.layer]): the first point symbolizer of its
 * basic style (a new one when the layer has none). Each change marks [updated]; [applyChanges]
 * stores the style in the layer.
 */
class StylePointViewModel(private val repository: ActivityViewModel) : ViewModel() {

    /** The style edited. */
    val style: RuleSet.Basic = (repository.layer?.getStyleMode() as? RuleSet.Basic)
            ?.takeIf { s -> s.symbolizers.any { it is PointSymbolizer } }
            ?: RuleSet.Basic(mutableListOf<Symbolizer>(PointSymbolizer()))

    /** The symbolizer the controls set. */
    val point: PointSymbolizer = style.symbolizers.filterIsInstance<PointSymbolizer>().first()

    /** True after each change not yet stored. */
    val updated = MutableLiveData(false)

    /** Units of sizes, each with the ordinal of its mode as id. */
    fun getSizeUnits(): List<SpinnerItem> = listOf(
            SpinnerItem(Symbolizer.Mode.PIXEL.ordinal) { title = ResourceUtils.getString(R.string.pixels) },
            SpinnerItem(Symbolizer.Mode.METER.ordinal) { title = ResourceUtils.getString(R.string.meters) })

    /** Shapes of the mark, in the order of [MarkShape]. */
    fun getShapes(): List<SpinnerItem> = MarkShape.values().map { shape ->
        SpinnerItem(shape.ordinal) { title = shape.name.lowercase().replaceFirstChar { it.uppercase() } }
    }

    fun setSize(size: Float) = change { point.graphic.size = size }

    fun setStrokeWidth(width: Float) = change { point.graphic.mark.stroke.strokeWidth = width }

    fun setSizeUnits(id: Int) = change { point.mode = Symbolizer.Mode.values()[id] }

    fun setFillColor(color: Int) = change { point.graphic.mark.fill.setColor(color) }

    fun setStrokeColor(color: Int) = change { point.graphic.mark.stroke.color = color }

    fun setShape(index: Int) = change { point.graphic.mark.wellKnownName = MarkShape.values()[index] }

    /** Stores the style in the layer. */
    fun applyChanges() {
        repository.layer?.setStyleMode(style)
        updated.value = false
    }

    private fun change(action: () -> Unit) {
        action()
        updated.value = true
    }
}
