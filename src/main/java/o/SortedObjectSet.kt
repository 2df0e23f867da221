package o

/**
 * A set that keeps its elements sorted by [ElementHash.hashOf] and tells them apart by reference.
 * Another such set can be added with [mergeFrom] in linear time.
 */
class SortedObjectSet<T : Any> : Set<T> {
    /**
     * Backing array. Slots from count onward are null. It starts with room for 16 elements.
     */
    var elements = arrayOfNulls<Any?>(16)
        private set
    private var count = 0

    override val size get() = count
    val hasElements get() = size > 0
    override fun contains(element: T) = binarySearch(element) >= 0

    fun add(value: T): Boolean {
        val n = size
        var os = elements
        // An empty set skips the search. Its -1 decodes to insertion index 0.
        val i = if (n > 0) {
            val i = binarySearch(value)
            if (i >= 0) return false
            i
        }
        else -1
        // Decodes the insertion point from binarySearch, e.g. -4 becomes index 3.
        val index = - (i+1)
        // When the array is full, capacity doubles and both halves are copied around the gap, so
        // no second shift is needed.
        if (n == os.size) {
            val grown = arrayOfNulls<Any>(os.size shl 1)
            os.copyInto(grown, index+1, index, n)
            os.copyInto(grown, 0, 0, index)
            os = grown
            this.elements = grown
        }
        else os.copyInto(os, index + 1, index, n)
        os[index] = value
        count++
        return true
    }

    fun clear() {
        // Nulls every slot so removed elements are not kept reachable. The capacity stays the
        // same.
        elements.fill(null)
        count = 0
    }

    /**
     * Adds all elements of [collection]; another [SortedObjectSet] is merged in linear time.
     */
    fun mergeFrom(collection: Collection<T>) {
        if (collection.isEmpty()) return
        if (collection is SortedObjectSet<T>) {
            var os = elements
            val other = collection.elements
            val n = size
            val otherSize = collection.size
            val total = n+otherSize
            var resize = elements.size < total
            // Equal boundary hashes do not count as in order, because the same reference could sit
            // in both sets.
            val inOrder = (n == 0) || (ElementHash.hashOf(os[n-1]) < ElementHash.hashOf(other[0]))
            // Every element of the other set hashes above ours, so appending keeps the order.
            if (!resize && inOrder) {
                other.copyInto(os, n, 0, otherSize)
                count = n+otherSize
                return
            }
            //otherwise merge in the other set into a fresh one or the current one
            val merged = if (resize) arrayOfNulls<Any>( if (n > otherSize) n shl 1 else otherSize shl 1) else os
            var j = n-1
            var k = otherSize-1
            // Filling from the back keeps the write index at or above j, so merging in place never
            // overwrites unread elements of os.
            var write = total-1
            while (j >= 0 || k >= 0) {
                val next =
                    if (j < 0) other[k--]
                    else if (k < 0) os[j--]
                    else {
                        val ours = os[j]
                        val theirs = other[k]
                        val h1 = ElementHash.hashOf(ours)
                        val h2 = ElementHash.hashOf(theirs)
                        when {
                            // The larger hash goes first because the output fills from the end.
                            h1 > h2 -> {
                                j--; ours
                            }
                            h1 < h2 -> {
                                k--; theirs
                            }
                            //reference check
                            ours === theirs -> {
                                // A reference present in both sets is written once.
                                j--; k--; ours
                            }
                            else -> {
                                //skip theirs if it is already among the elements with this hash code in os
                                var dupe = false
                                // The same-hash run in os below j is still unread, so it holds its
                                // original elements.
                                for (i in (j-1).downTo(0)) {
                                    val x = os[i]
                                    if (ElementHash.hashOf(x) != h2) break
                                    if (theirs === x) {
                                        dupe = true
                                        break
                                    }
                                }
                                if (dupe) {
                                    k--; continue
                                }
                                //otherwise, take theirs
                                k--
                                theirs
                            }
                        }
                    }
                merged[write--] = next
            }
            //move the merged elements to the start of the array
            if (write >= 0) merged.copyInto(merged, 0, write+1, total)
            //fill in the leftover spaces
            val mergedCount = total-(write+1)
            // Clears stale references between the merged elements and total.
            merged.fill(null, mergedCount, total)
            elements = merged
            count = mergedCount
            return
        }
        // Other collections go through add one at a time, which drops elements already present.
        collection.forEach { add(it) }
    }

    override fun isEmpty() = size == 0

    fun remove(value: T): Boolean {
        val i = binarySearch(value)
        val os = elements
        val n = size
        if (i >= 0) {
            if (i < n-1) {
                // Shifts the tail left over the removed slot.
                os.copyInto(os, i, i+1, n)
            }
            // Nulls the freed last slot so it keeps no stale reference.
            os[n-1] = null
            count = n-1
            return true
        }
        return false
    }

    /**
     * Returns the position of the element in the list.
     * @return i if [i] in [0, size) is the index of this object, or
     *    -(i+1) if there is no such element and i is the index where the element
     *    would be inserted. Elements are matched by reference.
     */
    private fun binarySearch(o: T): Int {
        var l = 0
        var r = size-1
        val hash = ElementHash.hashOf(o)
        val entrySet = elements
        while (l <= r) {
            // The unsigned shift keeps the midpoint correct even if l+r overflows Int.
            val m = (l+r) ushr 1
            val elt = entrySet[m]
            val hash2 = ElementHash.hashOf(elt)
            when {
                hash2 < hash -> l = m+1
                hash2 > hash -> r = m-1
                else -> return when {
                    //If we have same ref, then it is the same item
                    //otherwise, we need to look for it in the run
                    elt === o -> m
                    else -> findInRun(m, o, hash)
                }
            }
        }
        // l is the insertion index here. An empty set gives -1.
        return -(l+1)
    }

    /**
     * After a binary search turns up an element that has the same hash code,
     * use this to go look for and return the actual object.
     * @param start The index of an element with the same hash code.
     * @param o The object we are looking for by reference
     * @param h Its hash code
     */
    private fun findInRun(start: Int, o: Any?, h: Int): Int {
        var i = start
        val entrySet = elements
        val n = count
        // Scans left, then right, only while hashes match. Elements sharing a hash are contiguous
        // because of the sort.
        while (--i >= 0) {
            val elt = entrySet[i]
            if (elt === o) return i
            if (ElementHash.hashOf(elt) != h) break
        }
        i = start + 1
        while (i < n) {
            val elt = entrySet[i]
            if (elt === o) return i
            if (ElementHash.hashOf(elt) != h) break
            i++
        }
        // When the object is not found, the insertion point is just past the end of the run, with
        // i the first index after it.
        return -(i+1)
    }

    override fun containsAll(elements: Collection<T>): Boolean {
        return elements.all { contains(it) }
    }

    override fun iterator(): Iterator<T>  {
        return object: Iterator<T> {
            var index = 0
            override fun hasNext() = index < this@SortedObjectSet.size
            override fun next() : T {
                @Suppress("UNCHECKED_CAST")
                return (elements[index++]!! as T)
            }
        }
    }

    override fun toString(): String = joinToString(prefix = "[", postfix = "]") { it.toString() }
}
