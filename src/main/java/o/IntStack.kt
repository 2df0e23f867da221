package o

/** A fast stack implementation, backed by an integer array.  */
class IntStack {
    /** Backing array, grown as necessary.  */
    private var items = IntArray(10)

    /** Obtains the current size of the stack.  */
    var size = 0
        private set

    /**
     * Pushes an item to the top of the stack.
     *
     * @param item The item to be pushed.
     */
    fun push(item: Int) {
        if (size >= items.size) {
            // Capacity doubles when full: 10, then 20, then 40.
            items = items.copyOf(items.size shl 1)
        }
        items[size++] = item
    }

    /**
     * Pops an item from the top of the stack.
     *
     * @return The item being popped from the top of the stack.
     */
    fun pop(): Int {
        // Requires a non-empty stack; on an empty one the index is -1 and the access throws.
        return items[--size]
    }

    /**
     * Returns the item at the top of the stack, or the specified default if the stack is empty.
     *
     * @param dflt The value to be returned if the stack is empty.
     * @return The item at the top of the stack, or the specified default if the stack is empty.
     */
    fun peekOrDefault(dflt: Int): Int {
        return if (size > 0) peek() else dflt
    }

    /**
     * Returns the item at the top of the stack.
     *
     * @return the item at the top of the stack.
     * @throws [ArrayIndexOutOfBoundsException] if the stack is empty.
     */
    fun peek(): Int {
        return items[size - 1]
    }

    /**
     * Returns the item at the specified location in the stack. Zero represents the bottom of the
     * stack.
     *
     * @param index the index to the item, counting from the bottom of the stack.
     * @return the item at the specified location in the stack.
     */
    fun itemAt(index: Int): Int {
        // Reads the backing array directly, so only indexes 0 until size hold current items.
        return items[index]
    }

    /** Indicates whether the stack is empty.  */
    fun isEmpty(): Boolean {
        return size == 0
    }

    /** Clears the stack.  */
    fun clear() {
        // Keeps the array and its capacity; old values remain until pushes overwrite them.
        size = 0
    }

    /**
     * Searches for the specified item and returns the location of the item in the stack.
     *
     * @param item The item to be searched.
     * @return The location of the item in the stack, counting from the bottom of the stack. Or -1 if
     * the stack does not contain the item.
     */
    fun indexOf(item: Int): Int {
        // Scans from the bottom, so with duplicates the lowest index is returned.
        for (i in 0 until size) {
            if (items[i] == item) {
                return i
            }
        }
        return -1
    }
}
