package o

import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Third tab of the colour choice ([ColorPickerDialog]): the colour as a code (#RRGGBB or
 * #AARRGGBB); a valid code is picked and closes the choice.
 */
class ColorCodeTab(private val host: ColorPickerHost) {

    fun createView(): View {
        val context = host.getContext()
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val edit = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setText(String.format("#%08X", host.getColor()))
        }
        val button = Button(context).apply {
            setText(R.string.ok)
            setOnClickListener {
                try {
                    host.onColorPicked(Color.parseColor(edit.text.toString().trim()), true)
                } catch (e: IllegalArgumentException) {
                    edit.error = edit.text
                }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(edit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
