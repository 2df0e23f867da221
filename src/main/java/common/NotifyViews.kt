package common

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import o.AppContext
import o.DisplayFormatter
import o.UnitDistance

/** The activity the user sees now. */
fun activityProvider(): Activity? = AppContext.currentActivity

/** Show the label [iconRes] at the start of the field. */
fun EditText.setLeftIcon(@DrawableRes iconRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
}

/** Field for a distance: its [editText] holds the number, in the distance units. */
class DistanceEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val editText: EditText = EditText(context).also { addView(it) }

    /** Text typed in the field. */
    val value: String
        get() = editText.text.toString()
}

/** Writes distances into fields in the user's units. */
class UnitsHelper private constructor() {

    /** Formatter of distances in the user's units. */
    fun distanceFormat(): UnitDistance = DisplayFormatter.distanceFormatter()

    /** Fills [editText] with [metres] written by [format] without the unit ([digits] unused, -1). */
    fun bind(editText: EditText, metres: Float, format: UnitDistance, digits: Int) {
        editText.setText(format.format(metres.toDouble(), false))
    }

    /** Units the user chose. */
    fun getCurrent(): DisplayFormatter.Settings = DisplayFormatter.settings

    /** Formatter of weights (held in grams) in the user's units of weight. */
    fun weightFormat(): DecimalFormatter = DecimalFormatter().apply {
        setUnits(DisplayFormatter.settings.weightUnits())
        setDecimals(1)
    }

    /** Fills [editText] with [value] (in base units) written by [format] ([digits] unused, 0). */
    fun bind(editText: EditText, value: Float, format: DecimalFormatter, digits: Int) {
        editText.setText(format.format(value.toDouble()))
    }

    /** Value typed in [editText] (read by [format], in base units) that passes [check]; NaN otherwise. */
    fun parse(editText: EditText, format: DecimalFormatter, check: (Double) -> Boolean): Double {
        val value = format.parse(editText.text.toString())
        return if (!value.isNaN() && check(value)) value else Double.NaN
    }

    companion object {
        val instance = UnitsHelper()
    }
}
