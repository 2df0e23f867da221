package o

import android.graphics.drawable.Drawable

/**
 * How a dashboard item ([DashboardItemView]) shows its value: on which side the icon stands,
 * whether the user may change the item, the icon and the size of the value.
 */
class DashboardItem {

    /**
     * Side of the item where the icon stands.
     */
    enum class Side {
        LEFT,
        RIGHT
    }

    /**
     * Side of the icon.
     */
    var side: Side = Side.LEFT

    /**
     * `true` when the user may change what the item shows.
     */
    var editable: Boolean = true

    /**
     * Size level of the value, 1 (small) to 3 (large).
     */
    var sizeLevel: Int = 2

    // icon, null for none
    private var iconDrawable: Drawable? = null

    /**
     * Icon of the item, `null` for none.
     */
    fun getIcon(): Drawable? = iconDrawable

    fun setIcon(icon: Drawable?) {
        iconDrawable = icon
    }
}
