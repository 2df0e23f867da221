/*
 * Builds a DimensionPair from raw ints and checks it against EMPTY.
 */
package o

fun create(width: Int, height: Int): DimensionPair {
    return DimensionPair(width = Sizes.of(width), height = Sizes.of(height))
}

val DimensionPair.isEmpty: Boolean
    inline get() = this == DimensionPair.EMPTY
