package o

import android.graphics.Color
import android.view.View
import android.widget.GridLayout

/**
 * First tab of the colour choice ([ColorPickerDialog]): a grid of preset colours; a click picks
 * one and closes the choice.
 */
class BasicColorTab(private val host: ColorPickerHost) {

    fun createView(): View {
        val context = host.getContext()
        val size = (40 * context.resources.displayMetrics.density).toInt()
        val margin = size / 8
        return GridLayout(context).apply {
            columnCount = COLUMNS
            setPadding(margin, margin, margin, margin)
            for (color in COLORS) {
                addView(ColorPicker(context).apply {
                    setColor(color)
                    setOnClickListener { host.onColorPicked(color, true) }
                }, GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                    setMargins(margin, margin, margin, margin)
                })
            }
        }
    }

    companion object {

        private const val COLUMNS = 6

        // preset colours: primary and secondary hues, their dark shades and greys
        private val COLORS = intArrayOf(
            Color.RED, 0xFFFF8000.toInt(), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, 0xFF8000FF.toInt(), 0xFF800000.toInt(), 0xFF808000.toInt(), 0xFF008000.toInt(),
            0xFF008080.toInt(), 0xFF000080.toInt(), 0xFF800080.toInt(), Color.WHITE, Color.LTGRAY,
            Color.GRAY, Color.BLACK
        )
    }
}
