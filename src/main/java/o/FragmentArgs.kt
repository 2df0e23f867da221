package o

import android.graphics.Bitmap

/**
 * One item of a dual-screen list (a child row of a [PoiItem] group): its [id], its place
 * [order] in the group, its texts and icon, and what the right panel needs to show its detail
 * ([params], [data]).
 */
open class FragmentArgs(
    val id: String,
    val order: Int,
    name: CharSequence?,
    icon: Bitmap?
) : Comparable<FragmentArgs> {

    /** Whether the item may be opened. */
    enum class LockState {
        NONE,
        LOCKED
    }

    /** What the row offers besides a click. */
    enum class Type {
        NONE,
        MENU
    }

    /** Title of the row. */
    var name: CharSequence = name ?: ""

    var subtitle: CharSequence? = null

    var icon: Bitmap? = icon

    /** Drawable resource of the icon, 0 for none (an [icon] bitmap wins). */
    var iconRes: Int = 0

    var lockState: LockState = LockState.NONE

    var type: Type = Type.NONE

    /** Parameters of the detail fragment. */
    var params: Any? = null

    /** Object the row stands for. */
    @JvmField
    var data: Any? = null

    fun setTitle(title: CharSequence?) {
        name = title ?: ""
    }

    /** Rows go by [order], then by name. */
    override fun compareTo(other: FragmentArgs): Int {
        val byOrder = order.compareTo(other.order)
        return if (byOrder != 0) byOrder else name.toString().compareTo(other.name.toString(), true)
    }

    override fun toString(): String = "FragmentArgs[$id, $name]"
}
