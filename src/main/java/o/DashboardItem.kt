package o

import android.graphics.drawable.Drawable

/**
 * How a dashboard item ([DashboardItemView]) shows its value: on which side the icon stands,
 * whether the user may change the item, the icon and the size of the value.
 */
class DashboardItem() {

    // key under which the id of the shown value is stored, null for an item not stored
    private var key: String? = null
    private var defaultId: Int = 0

    /**
     * Item whose shown value (its id) is stored under [key], [defaultId] until one is saved.
     */
    constructor(key: String, defaultId: Int) : this() {
        this.key = key
        this.defaultId = defaultId
    }

    /**
     * Id of the value the item shows.
     */
    val id: Int
        get() = key?.let { AppSettings.getInt(it, defaultId) } ?: defaultId

    /**
     * Store [id] as the value the item shows.
     */
    fun save(id: Int) {
        val k = key
        if (k != null) {
            AppSettings.putInt(k, id)
        } else {
            defaultId = id
        }
    }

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
