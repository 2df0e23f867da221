package o

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Item of a dashboard on the main screen: an icon and a value, laid out as its [DashboardItem]
 * says.
 */
class DashboardItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val valueView = TextView(context)

    /**
     * How this view shows its value.
     */
    var item: DashboardItem = DashboardItem()
        @JvmName("assignItem") private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        bind()
    }

    /**
     * Id of the dashboard panel this view stands for (its view id).
     */
    val panelId: Int
        get() = id

    /**
     * Show values by [item] from now on.
     */
    fun setItem(item: DashboardItem) {
        this.item = item
        bind()
    }

    /**
     * Lay the view out by its item: icon side and icon, size of the value, clickable if editable.
     */
    fun bind() {
        val icon = item.getIcon()
        iconView.setImageDrawable(icon)
        iconView.visibility = if (icon == null) View.GONE else View.VISIBLE
        removeView(iconView)
        if (item.side == DashboardItem.Side.RIGHT) {
            addView(iconView)
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
        } else {
            addView(iconView, 0)
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
        }
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f + 4f * item.sizeLevel.coerceIn(1, 3))
        isClickable = item.editable
    }

    /**
     * Id of the dashboard value ([DashboardValueFactory]) the item shows.
     */
    var valueId: Int = 0

    /**
     * Colour of the value text.
     */
    fun setValueColor(color: Int) {
        valueView.setTextColor(color)
    }

    /**
     * Background colour of the value text.
     */
    fun setValueBackground(color: Int) {
        valueView.setBackgroundColor(color)
    }

    /**
     * Size of the value text, in sp.
     */
    fun setValueSize(sizeSp: Float) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    /**
     * Value shown by the item.
     */
    fun getValue(): CharSequence = valueView.text

    fun setValue(value: CharSequence) {
        valueView.text = value
    }
}
