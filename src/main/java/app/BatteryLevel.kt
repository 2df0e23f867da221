package app

import o.LabelFormatter
import o.ThemeColors
import o.appendStyled
import o.numberFormatter

import android.text.SpannableStringBuilder
import androidx.annotation.StringRes
import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

open class BatteryLevel(
        @StringRes label: Int = R.string.battery,
        required: Boolean = true
) : SensorValue<Any>(label, 0, TimeUnit.MINUTES.toMillis(5), required) {

    companion object {
        const val DEFAULT_MODE = 8
    }

    /**
     * Optional text appended in brackets after the value.
     */
    var text: String = ""

    override fun format(value: Any): CharSequence {
        // Non-Number values throw ClassCastException. toInt truncates, so 15.9 becomes 15 and is
        // highlighted.
        return formatLabel((value as Number).toInt())
    }

    /**
     * Format given battery level.
     * @param level level to format
     * @return CharSequence with right format
     */
    open fun formatLabel(level: Int): CharSequence {
        val tempLabel = SpannableStringBuilder()

        // format value
        val value = LabelFormatter.numberFormatter().format(level)

        // highlight low level
        if (level <= 15) {
            tempLabel.appendStyled(value, normalColor = ThemeColors.getWarningColor())
        } else {
            tempLabel.append(value)
        }

        // add optional text
        if (!text.isBlank()) {
            tempLabel.append(" ($text)")
        }

        return tempLabel
    }
}
