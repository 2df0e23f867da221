package o

/**
 * Kinds of stored items.
 *
 */
enum class ItemType {

    // point
    POINT,

    // track
    TRACK;


}
