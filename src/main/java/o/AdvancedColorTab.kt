package o

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * Second tab of the colour choice ([ColorPickerDialog]): hue, saturation, value and opacity of
 * the colour, each on a slider; every change is picked (the choice stays open).
 */
class AdvancedColorTab(private val host: ColorPickerHost) {

    private lateinit var preview: ColorPicker
    private lateinit var hue: SeekBar
    private lateinit var saturation: SeekBar
    private lateinit var value: SeekBar
    private lateinit var opacity: SeekBar

    fun createView(): View {
        val context = host.getContext()
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val hsv = FloatArray(3)
        val color = host.getColor()
        Color.colorToHSV(color, hsv)
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    onChanged()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        fun slider(max: Int, progress: Int) = SeekBar(context).apply {
            this.max = max
            this.progress = progress
            setOnSeekBarChangeListener(listener)
        }
        preview = ColorPicker(context).apply { setColor(color) }
        hue = slider(360, hsv[0].toInt())
        saturation = slider(100, (hsv[1] * 100).toInt())
        value = slider(100, (hsv[2] * 100).toInt())
        opacity = slider(255, Color.alpha(color))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(preview, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3))
            for (s in listOf(hue, saturation, value, opacity)) {
                addView(s, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = pad })
            }
        }
    }

    private fun onChanged() {
        val color = Color.HSVToColor(opacity.progress, floatArrayOf(hue.progress.toFloat(),
            saturation.progress / 100f, value.progress / 100f))
        preview.setColor(color)
        host.onColorPicked(color, false)
    }
}
