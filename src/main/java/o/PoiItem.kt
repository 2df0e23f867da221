package o

import android.graphics.Bitmap

/**
 * Group of a dual-screen list: a header row (a [DualAdapterItem]: id, place, name, icon) with its
 * child [items].
 */
open class PoiItem(
    id: String,
    order: Int,
    name: CharSequence?,
    icon: Bitmap?
) : DualAdapterItem(id, order, name, icon) {

    /** How the group shows its header. */
    enum class GroupState {
        /** Header shown, group expanded. */
        NORMAL,
        /** Header shown, group collapsed until the user opens it. */
        COLLAPSED,
        /** No header, children always shown. */
        HIDDEN,
        /** Only a subheader (the title) as the header. */
        HEADER
    }

    @JvmField
    var groupState: GroupState = GroupState.NORMAL

    /** Whether the header is shown. */
    enum class Visibility {
        NORMAL,
        HIDDEN
    }

    /** [groupState] as header shown or not. */
    var visibility: Visibility
        get() = if (groupState == GroupState.HIDDEN) Visibility.HIDDEN else Visibility.NORMAL
        set(value) {
            groupState = if (value == Visibility.HIDDEN) GroupState.HIDDEN else GroupState.NORMAL
        }

    /** Child rows of the group. */
    val items: MutableList<FragmentArgs> = ArrayList()

    /** Same as [items]. */
    fun getChildren(): MutableList<FragmentArgs> = items

    /** Title of the header. */
    fun setTitle(title: CharSequence?) = setName(title)

    /** Icon of the header as a bitmap, null when it has none or another form. */
    var icon: Bitmap?
        get() = imageBit
        set(value) = setImageBit(value)

    /** Folder the group stands for (the old map list sorts its groups by it). */
    var path: String = ""

    fun isCollapsed(): Boolean = groupState == GroupState.COLLAPSED
}
