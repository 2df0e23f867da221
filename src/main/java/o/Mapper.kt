package o

/**
 * Maps a list item to the item that stands for it (the same item, or another one).
 */
interface Mapper {

    /** The item that stands for [item]. */
    fun map(item: Item): Item
}
