/*
 * Last-in-first-out stack backed by a list whose last element is the top; toArray lists items from
 * bottom to top.
 */
package o

/**
 * Simple stack class implementation.
 */
internal class ObjectStack<T> {

    fun push(item: T) = items.add(item)

    /**
     * On an empty stack pop and peek use index -1 and throw.
     */
    fun pop() = items.removeAt(size() - 1)

    fun peek() = items[size() - 1]

    fun get(index: Int) = items[index]

    fun clear() = items.clear()

    private val items =
        mutableListOf<T>()

    val isEmpty: Boolean
        get() = items.isEmpty()

    val isNotEmpty: Boolean
        get() = !isEmpty

    fun size() = items.size

    fun toArray(): Array<T> {
        val size = items.size
        @Suppress("UNCHECKED_CAST")
        return Array<Any?>(size) { idx ->
            items[idx]
        } as Array<T>
    }
}
