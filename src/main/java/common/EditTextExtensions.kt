package common

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.library.core.R
import o.NumberParser
import o.ResourceUtils
import java.util.Locale

/** Vertical linear layout filling the width, as a holder for inflated content. */
fun createLinearLayout(context: Context): LinearLayout = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
}

/** Dimension resource in whole pixels. */
fun dimen(resId: Int): Int = ResourceUtils.getDimension(resId).toInt()

/** Formatted string resource. */
fun getStringRes(@StringRes resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId, *args)

/** `true` for a finite number. */
fun Double.isValid(): Boolean = !isNaN() && !isInfinite()

/** Trimmed text of the field. */
fun EditText.getStringPreference(): String? = text?.toString()?.trim()

/** Numeric value typed in the field, in the given unit. */
fun EditText.getUnit(unit: UnitDefinition): Double = NumberParser.parseDouble(text?.toString())

/** Fill the field with [value] written with the unit's precision plus [extraDecimals]. */
fun EditText.setUnit(value: Double, unit: UnitDefinition, extraDecimals: Int) {
    setText(String.format(Locale.US, "%.${unit.precision + extraDecimals}f", value))
}

/** Show the label [iconRes] at the end of the field. */
fun EditText.setInputPadding(@DrawableRes iconRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0)
}

/** Mark the field as invalid with [message]. */
fun EditText.showError(message: CharSequence = ResourceUtils.getString(R.string.invalid_value)) {
    error = message
    requestFocus()
}

/** Mark the field as invalid with the string resource [message]. */
fun EditText.showError(@StringRes message: Int) {
    showError(ResourceUtils.getString(message))
}
