package common

import android.graphics.PorterDuff
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import o.AppContext
import o.ListSpinnerAdapter
import o.MapLayer
import o.SpinnerItem

/**
 * Opacity and blend mode of a map layer, as the map layer settings set them.
 */
object MapLayerUtils {

    /** Sets the opacity of [layer], 0 to 100, and redraws the map. */
    fun setOpacity(layer: MapLayer, opacity: Int) {
        val value = opacity.coerceIn(0, 100)
        layer.setAlpha(value * 255 / 100, layer.paintHolder.mode, true)
        AppContext.mapContent().redraw()
    }

    /** Sets the blend mode of [layer] and redraws the map. */
    fun setBlendMode(layer: MapLayer, mode: PorterDuff.Mode) {
        layer.setAlpha(layer.paintHolder.alpha(), mode, layer.paintHolder.isAntiAliased())
        AppContext.mapContent().redraw()
    }

    /** Fills [spinner] with the blend modes, selects [current] and reports a picked mode. */
    fun setupBlendSpinner(spinner: Spinner, current: PorterDuff.Mode?,
            onSelected: (PorterDuff.Mode) -> Unit) {
        val modes = PorterDuff.Mode.values()
        val items = modes.mapIndexed { i, mode ->
            SpinnerItem(i) { setTitle(mode.name) }
        }
        spinner.adapter = ListSpinnerAdapter(spinner.context, items)
        var selected = current ?: PorterDuff.Mode.SRC_OVER
        spinner.setSelection(modes.indexOf(selected))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the spinner also reports the mode selected above
                if (modes[position] != selected) {
                    selected = modes[position]
                    onSelected(selected)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
