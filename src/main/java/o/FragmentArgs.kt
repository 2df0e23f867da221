package o

import android.graphics.Bitmap

/**
 * One item of a dual-screen list (a child row of a [PoiItem] group): a [DualAdapterItemSub]
 * with its id, place in the group, texts and icon, plus what the right panel needs to show its
 * detail ([params], [data]) and whether it may be opened ([lockState]).
 */
open class FragmentArgs(
    id: String,
    order: Int,
    name: CharSequence?,
    icon: Bitmap?
) : DualAdapterItemSub(id, order, name, icon) {

    /** Whether the item may be opened. */
    enum class LockState {
        NONE,
        LOCKED
    }

    /** What the row offers besides a click (the row's right item). */
    enum class Type {
        NONE,
        MENU
    }

    var lockState: LockState = LockState.NONE

    var type: Type
        get() = if (rightItem == RightItem.MENU) Type.MENU else Type.NONE
        set(value) {
            setRightItem(if (value == Type.MENU) RightItem.MENU else RightItem.NONE)
        }

    /** The row's object is the chosen one (as the map shown now); the row is marked. */
    var isSelected: Boolean = false

    /** Parameters of the detail fragment. */
    var params: Any? = null

    /** Object the row stands for. */
    @JvmField
    var data: Any? = null

    /** Same as [data]. */
    var item: Any?
        get() = data
        set(value) {
            data = value
        }

    /** Title of the row. */
    fun setTitle(title: CharSequence?) = setName(title)

    /** Second line of the row. */
    var subtitle: CharSequence?
        get() = desc
        set(value) = setDesc(value)

    /** Icon of the row as a bitmap, null when it has none or another form. */
    var icon: Bitmap?
        get() = imageBit
        set(value) = setImageBit(value)

    /** Icon of the row as a drawable resource, 0 when it has none or another form. */
    var iconRes: Int
        get() = imageRes
        set(value) = setImageRes(value)
}
