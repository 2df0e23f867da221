package o

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.SensorHandler
import app.SensorInfo
import app.SensorProperty
import com.dradenia.android.sensors.R

/**
 * The row of a sensor of the sensors manager, as its panel ([SensorViewHolder]) shows it.
 */
object SensorMenuFactory {

    /** A row of [sensor]: its ID, its name under the title and its type's icon. */
    fun create(sensor: SensorItem): ListItem = ListItem(sensor.id) {
        title = sensor.displayName()
        setDescription(sensor.displayName() as CharSequence)
        setIconRes(sensor.type.iconRes)
    }

    /** True for a GNSS receiver, whose panel tells how to use it. */
    fun accepts(sensorInfo: SensorInfo): Boolean = sensorInfo.sensorType.isGnss
}

/**
 * A sensor's handler that lists [items] the user can pick.
 */
interface ValueList {

    /** One row of the list. */
    interface Item {
        fun text(): CharSequence
    }

    val state: SensorHandler.State

    val items: List<Item>

    fun onItemClick(item: Item)
}

/** Paddings of a list of rows. */
object Dividers {

    fun setupPaddings(view: View) {
        val padding = view.resources.getDimensionPixelSize(R.dimen.component_padding_half)
        view.setPadding(padding, padding, padding, padding)
    }
}

/** Styles of views. */
object ViewStyles {

    /** The text of a list's row. */
    fun applyItemStyle(view: TextView) {
        TextViewCompat.setTextAppearance(view, android.R.style.TextAppearance_Medium)
    }
}

/** Append [text] scaled by [scale], in [textStyle] (a [Typeface] style) when not 0. */
fun SpannableStringBuilder.appendWithScale(text: CharSequence, scale: Float, textStyle: Int = Typeface.NORMAL): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(RelativeSizeSpan(scale), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (textStyle != Typeface.NORMAL) {
        setSpan(StyleSpan(textStyle), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/** Append this value to [sb], after ", " when [sb] holds one already; nothing before the first value. */
fun SensorProperty<*>.appendTo(sb: SpannableStringBuilder) {
    val v = value ?: return
    if (sb.isNotEmpty()) sb.append(", ")
    sb.append(v.toString())
}
