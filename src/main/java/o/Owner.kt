package o

/**
 * Owner of data that is stored apart for each owner (as [VisibleItemsCache] keeps its items in a
 * file per owner): whether its data can be loaded and saved now, and the key it is stored under.
 *
 * @param T kind of the owner's data
 */
interface Owner<T> {

    /** Whether the owner's data can be loaded and saved now. */
    fun isAvailable(): Boolean

    /** Key the owner's data is stored under (a part of the name of its file). */
    fun key(): String
}
