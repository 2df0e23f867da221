package o

/**
 * Holder of a layout id, that provides itself as data for a given scope.
 *
 */
class ValueHolder(private var layoutId: Any?)
    : ValidTill.ValueHolderBase(), ProgressListener, LastPageAware {

    // Returned layout id.
    override fun getValue(): Any? {
        return layoutId
    }

    // Set new layout id.
    fun setValue(value: Any?) {
        this.layoutId = value
    }

    override fun provideData(scope: DataScope, data: Any?): Any? {
        // Returns the holder itself, not the layout id, for every scope and data.
        return this
    }
}
