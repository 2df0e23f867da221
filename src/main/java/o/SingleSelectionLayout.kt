/*
 * Selection layout backed by one SelectionInfo, which answers every info-style accessor as well as
 * both size and count. The handle type and start flag come straight from the constructor.
 */
package o

class SingleSelectionLayout internal constructor(
    private val startHandle: Boolean,
    private val handleType: HandleType?,
    private val selectionInfo: SelectionInfo,
) : SelectionLayout {

    override fun isStartHandle(): Boolean {
        return startHandle
    }

    override fun layoutType(): Int {
        // Constant 1 for this layout kind.
        return 1
    }

    override fun handle(): HandleType? {
        return handleType
    }

    override fun size(): Int {
        return selectionInfo.size()
    }

    override fun count(): Int {
        return selectionInfo.size()
    }

    override fun crossed(): CrossedState {
        return selectionInfo.crossedState()
    }

    override fun info(): SelectionInfo {
        return selectionInfo
    }

    override fun detail(): SelectionInfo {
        return selectionInfo
    }

    override fun extra(): SelectionInfo {
        return selectionInfo
    }

    override fun meta(): SelectionInfo {
        return selectionInfo
    }

    /**
     * Returns false only when this layout has a handle and other is a SingleSelectionLayout with
     * the same start flag whose info is not compatible; every other case, including a null other,
     * counts as the same.
     */
    override fun isSameAs(other: SelectionLayout?): Boolean {
        return if (handle() != null && other != null && other is SingleSelectionLayout) {
            if (isStartHandle() == other.isStartHandle() && !selectionInfo.isCompatible(other.selectionInfo)) {
                false
            } else true
        } else true
    }

    override fun toString(): String {
        return "SingleSelectionLayout(isStartHandle=" + isStartHandle() + ", crossed=" + crossed() + ", info=\n\t" + selectionInfo + ")"
    }

    companion object
}
