package o

/**
 * Events about changes of the stored points and tracks.
 */
object DataEvents {

    /** What happened to an item. */
    enum class Action {
        INSERT,
        UPDATE,
        DELETE
    }

    /**
     * An item of [category] (1 points, 2 tracks, as [FolderRegistry] numbers them) with [itemId]
     * was changed by [action].
     */
    class DataChangeEvent(val category: Int, val action: Action, val itemId: Long)

    /** The filter of the items of folder [id] was changed. */
    class FilterChanged(val id: Long)
}
