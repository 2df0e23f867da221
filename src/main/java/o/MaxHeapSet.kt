package o

/**
 * Binary max-heap of integer values. A value equal to the first or the last stored element
 * is not inserted again.
 */
class MaxHeapSet {

    /**
     * Lists of values.
     */
    private val array: MutableList<Int>

    /**
     * Constructor.
     */
    @JvmOverloads
    constructor(array: MutableList<Int> = ArrayList()) : super() {
        this.array = array
    }

    /**
     * Insert value into the heap. A value equal to the first or the last stored element is ignored.
     *
     * @param toInsert value to insert
     */
    fun insert(toInsert: Int) {
        if (!array.isEmpty()) {
            // check borders, does not add same element
            if (array[0] == toInsert || array[array.size - 1] == toInsert) {
                return
            }
        }

        // sift the new value up
        var i = array.size
        array.add(toInsert)
        while (i > 0) {
            // Parent of slot i is (i+1)/2-1, which equals (i-1)/2; for i=4 this gives 1.
            val j = (i + 1 ushr 1) - 1
            val parent = array[j]

            // max-heap, stop once the parent is not smaller
            if (toInsert <= parent) {
                break
            }

            array[i] = parent
            i = j
        }
        // The new value goes into the last emptied slot, after smaller parents have moved down.
        array[i] = toInsert
    }

    val isNotEmpty: Boolean
        /**
         * Get if set is not empty.
         *
         * @return `true` if any element is in the set.
         */
        get() = !array.isEmpty()

    fun peek(): Int {
        // Throws NoSuchElementException when the heap is empty.
        return array.first()
    }

    /**
     * Get element on top of all others. It also removes this element from list, so next time, next
     * top value is returned.
     *
     * @return top element
     */
    fun pop(): Int {
        // check if there is something to return
        if (array.size <= 0) {
            Checks.fail("Set is empty")
        }

        // extract top element
        val top = array[0]

        // remove all duplicate values
        while (!array.isEmpty() && array[0] == top) {
            // The last value moves to the root; with one element left, the list becomes empty.
            array[0] = array.last()
            array.removeAt(array.size - 1)
            val size = array.size

            // sift the moved value down
            var i = 0
            // Every slot below size/2 has at least a left child, so reading slot 2i+1 stays in
            // bounds.
            val nHalf = array.size ushr 1
            while (i < nHalf) {
                val child = array[i]
                // leftIndex holds slot 2i+1 and rightIndex holds slot 2i+2; for i=1 these are 3
                // and 4.
                val leftIndex = (i + 1 shl 1) - 1
                val leftChild = array[leftIndex]

                var rightIndex = i + 1 shl 1
                // The right child is chosen only when it is strictly bigger than the left one, so
                // ties go left.
                if (rightIndex >= size || array[rightIndex] <= leftChild) {
                    // right child missing or not bigger than the left one
                    rightIndex = -1
                }
                if (rightIndex != -1 && array[rightIndex] > child) {
                    // exchange child with rightChild
                    array[i] = array[rightIndex]
                    array[rightIndex] = child
                    i = rightIndex
                } else if (leftChild > child) {
                    // exchange child with leftChild
                    array[i] = leftChild
                    array[leftIndex] = child
                    i = leftIndex
                } else {
                    // non of this conditions met, therefore it is not needed to continue in
                    // looping
                    break
                }
            }
        }
        return top
    }
}
