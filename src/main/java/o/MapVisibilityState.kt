/*
 * Holds four boolean flags for the map; setting the trim or visible flag also notifies the map
 * content, while setting the read flag does not.
 */
package o

open class MapVisibilityState(private val mapContent: MapContent) {
    /**
     * Nothing in this class assigns it, so getWriteFlag returns false unless overridden.
     */
    private var writeFlag = false
    private var visibleFlag = false
    private var trimFlag = false
    private var readFlag = false

    open fun getReadFlag(): Boolean {
        return readFlag
    }

    open fun setReadFlag(value: Boolean) {
        this.readFlag = value
    }

    open fun getTrimFlag(): Boolean {
        return trimFlag
    }

    open fun setTrimFlag(value: Boolean) {
        // The field is set before notifying, so a listener reading getTrimFlag sees the new value.
        this.trimFlag = value
        mapContent.onTrimFlagChanged()
    }

    open fun getVisibleFlag(): Boolean {
        return visibleFlag
    }

    open fun setVisibleFlag(value: Boolean) {
        this.visibleFlag = value
        mapContent.notifyChanged()
    }

    open fun getWriteFlag(): Boolean {
        return writeFlag
    }
}
