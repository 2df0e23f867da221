/*
 * Keeps an immutable set of ints where every change returns a new instance, or the same instance
 * when nothing changes. Values near lowerBound are tested and set with single bit operations, and
 * smaller values are binary searched. Adding a value 128 or more above lowerBound slides the
 * window up and spills the displaced bits into the sorted array. Union and difference work word by
 * word when both sets share lowerBound and the same array instance, and otherwise fold element by
 * element through add and remove.
 */
package o

// Values from lowerBound to lowerBound + 63 are bits of lowerSet, the next 64 values are bits of upperSet,
// and values below lowerBound are kept in the sorted belowBound array.
class PersistentIntSet private constructor(
    private val upperSet: Long,
    private val lowerSet: Long,
    private val lowerBound: Int,
    private val belowBound: IntArray?
) : Iterable<Int> {

    /**
     * Offsets from lowerBound of 0 to 63 and 64 to 127 test a bit, larger offsets are never
     * stored, and negative ones are searched in belowBound; with lowerBound 64, element 130 has
     * offset 66 and tests bit 2 of upperSet.
     */
    operator fun contains(element: Int): Boolean {
        val index = element - lowerBound

        return when {
            index in 0..63 -> {
                lowerSet and (1L shl index) != 0L
            }

            index in 64..127 -> {
                upperSet and (1L shl (index - 64)) != 0L
            }

            // Reached only for offsets of 128 or more, which lie above both words.
            index > 0 -> {
                false
            }

            else -> {
                belowBound != null && belowBound.binarySearch(element) >= 0
            }
        }
    }

    // Always creates a new instance if there's actually something to add...
    fun add(element: Int): PersistentIntSet {
        val index = element - lowerBound

        return when {
            index in 0..63 -> {
                val bit = 1L shl index
                if (lowerSet and bit == 0L) {
                    PersistentIntSet(upperSet, lowerSet or bit, lowerBound, belowBound)
                } else {
                    this
                }
            }

            index in 64..127 -> {
                val bit = 1L shl (index - 64)
                if (upperSet and bit == 0L) {
                    PersistentIntSet(upperSet or bit, lowerSet, lowerBound, belowBound)
                } else {
                    this
                }
            }

            index >= 128 -> {
                if (element !in this) {
                    var newUpperSet = upperSet
                    var newLowerSet = lowerSet
                    var newLowerBound = lowerBound
                    // The window moves in steps of 64 toward this multiple of 64; lowerBound 0 and
                    // element 130 give target 128, so after the shift 130 lands at bit 2 of the
                    // new lowerSet.
                    val targetLowerBound = (element + 1) / 64 * 64

                    // Bits shifted out of the lower set are moved into the integer array
                    var backingList: ArrayList<Int>? = null

                    // Each pass spills lowerSet into the list and moves upperSet down into
                    // lowerSet; once upperSet is empty the window jumps straight to the target
                    // with both words empty. The list starts from belowBound and gains larger
                    // values in ascending order, so the array stays sorted.
                    while (newLowerBound < targetLowerBound) {
                        if (newLowerSet != 0L) {
                            val list = backingList ?: ArrayList<Int>().also { created ->
                                belowBound?.forEach { created.add(it) }
                                backingList = created
                            }

                            for (i in 0 until 64) {
                                if (newLowerSet and (1L shl i) != 0L) {
                                    list.add(i + newLowerBound)
                                }
                            }
                        }

                        if (newUpperSet == 0L) {
                            newLowerBound = targetLowerBound
                            newLowerSet = 0L
                            break
                        }

                        newLowerBound += 64
                        newLowerSet = newUpperSet
                        newUpperSet = 0L
                    }

                    // The recursive add places the element in the shifted window, or in belowBound
                    // if it now falls below it.
                    PersistentIntSet(
                        newUpperSet,
                        newLowerSet,
                        newLowerBound,
                        backingList?.toIntArray() ?: belowBound
                    ).add(element)
                } else {
                    this
                }
            }

            else -> {
                // Negative offsets go into the sorted array; for [1, 5] and element 3,
                // binarySearch returns -2, so start is 1 and the result is [1, 3, 5].
                val belowBound = belowBound
                if (belowBound == null) {
                    PersistentIntSet(upperSet, lowerSet, lowerBound, intArrayOf(element))
                } else {
                    val insertionIndex = belowBound.binarySearch(element)
                    if (insertionIndex < 0) {
                        val start = -(insertionIndex + 1)
                        val newSize = belowBound.size + 1

                        val newBacking = IntArray(newSize)
                        belowBound.copyInto(newBacking, 0, 0, start)
                        belowBound.copyInto(newBacking, start + 1, start, newSize - 1)

                        newBacking[start] = element

                        PersistentIntSet(upperSet, lowerSet, lowerBound, newBacking)
                    } else {
                        this
                    }
                }
            }
        }
    }

    /**
     * Mirrors add without ever moving the window: bits are cleared in place, array entries are cut
     * out, and an absent element returns this.
     */
    fun remove(element: Int): PersistentIntSet {
        val index = element - lowerBound
        val bit: Long
        return when {
            index in 0..63 -> {
                bit = 1L shl index
                if (lowerSet and bit != 0L) {
                    PersistentIntSet(upperSet, lowerSet and (bit.inv()), lowerBound, belowBound)
                } else {
                    this
                }
            }

            index in 64..127 -> {
                bit = 1L shl (index - 64)
                if (upperSet and bit != 0L) {
                    PersistentIntSet(upperSet and (bit.inv()), lowerSet, lowerBound, belowBound)
                } else {
                    this
                }
            }

            index < 0 -> {
                val belowBound = belowBound
                if (belowBound == null) {
                    this
                } else {
                    val insertionIndex = belowBound.binarySearch(element)
                    if (insertionIndex < 0) {
                        this
                    } else {
                        // An emptied array becomes null so lowest and iterator never meet an empty
                        // array; otherwise entries are copied around the found index, so removing
                        // 5 from [1, 5, 9] gives [1, 9].
                        val newSize = belowBound.size - 1
                        if (newSize == 0) {
                            PersistentIntSet(upperSet, lowerSet, lowerBound, null)
                        } else {
                            val newBacking = IntArray(newSize)
                            if (insertionIndex > 0) {
                                belowBound.copyInto(newBacking, 0, 0, insertionIndex)
                            }

                            if (insertionIndex < newSize) {
                                belowBound.copyInto(
                                    newBacking,
                                    insertionIndex,
                                    insertionIndex + 1,
                                    newSize + 1
                                )
                            }

                            PersistentIntSet(upperSet, lowerSet, lowerBound, newBacking)
                        }
                    }
                }
            }

            else -> {
                this
            }
        }
    }

    operator fun minus(other: PersistentIntSet): PersistentIntSet {
        // Identity with the shared empty instance short-circuits; an empty set produced by
        // removals is a different instance and takes the general path.
        return if (other === EmptyIntSet) {
            this
        } else if (this === EmptyIntSet) {
            EmptyIntSet
        } else if (other.lowerBound == this.lowerBound && other.belowBound === this.belowBound) {
            // These are aligned, so we can just do an operator on the longs...
            PersistentIntSet(
                upperSet = upperSet and other.upperSet.inv(),
                lowerSet = lowerSet and other.lowerSet.inv(),
                lowerBound,
                belowBound,
            )
        } else {
            var result = this

            other.forEach {
                result = result.remove(it)
            }

            result
        }
    }

    fun union(other: PersistentIntSet): PersistentIntSet {
        return if (other === EmptyIntSet) {
            this
        } else if (this === EmptyIntSet) {
            other
        } else if (other.lowerBound == this.lowerBound && other.belowBound === this.belowBound) {
            // These are aligned, can join quickly...
            PersistentIntSet(
                upperSet = upperSet or other.upperSet,
                lowerSet = lowerSet or other.lowerSet,
                lowerBound,
                belowBound,
            )
        } else if (this.belowBound == null) {
            // When this has no belowBound its elements are added into other, otherwise other's
            // elements are added into this, with add moving the window up as needed.
            var result = other

            this.forEach { value ->
                result = result.add(value)
            }

            result
        } else {
            var result = this

            other.forEach { value ->
                result = result.add(value)
            }

            result
        }
    }

    /**
     * Yields lazily in ascending order: belowBound values, all under lowerBound, then lowerSet
     * bits as lowerBound plus i, then upperSet bits as lowerBound plus 64 plus i.
     */
    override fun iterator(): Iterator<Int> = sequence {
        val belowBound = belowBound
        if (belowBound != null) {
            for (value in belowBound) {
                yield(value)
            }
        }
        if (lowerSet != 0L) {
            for (i in 0 until 64) {
                if (lowerSet and (1L shl i) != 0L) {
                    yield(i + lowerBound)
                }
            }
        }
        if (upperSet != 0L) {
            for (i in 0 until 64) {
                if (upperSet and (1L shl i) != 0L) {
                    yield(i + 64 + lowerBound)
                }
            }
        }
    }.iterator()

    /**
     * Returns the smallest element, or default when empty; belowBound[0] works because the array
     * is kept sorted and set to null rather than left empty. With lowerBound 64, lowerSet 0b1000
     * and no array the result is 64 + 3 = 67.
     */
    fun lowest(default: Int): Int {
        val belowBound = belowBound
        if (belowBound != null) {
            return belowBound[0]
        }

        if (lowerSet != 0L) {
            return lowerBound + lowestBitOf(lowerSet)
        }

        if (upperSet != 0L) {
            return lowerBound + 64 + lowestBitOf(upperSet)
        }

        return default
    }

    /**
     * Prints the default object identity followed by the elements in iteration order, comma
     * separated.
     */
    override fun toString(): String =
        "${super.toString()} [${map { it.toString() }.joinToString()}]"

    companion object {
        /**
         * A single shared empty instance; minus and union test for it by identity.
         */
        private val EmptyIntSet = PersistentIntSet(0, 0, 0, null)

        fun emptySet(): PersistentIntSet = EmptyIntSet
    }
}

/** Index of the lowest set bit of [bits] (64 when none is set). */
internal fun lowestBitOf(bits: Long): Int = java.lang.Long.numberOfTrailingZeros(bits)
