/*
 * Wraps a private mutable list of Element values and exposes it as a List whose contents change
 * only through addElement and removeElement. Each List override forwards either to a named public
 * helper or straight to the same backing list, so both paths always see identical contents.
 */
package app

/**
 * List that can't be changed through the [List] API; elements are only added or removed via
 * [addElement] and [removeElement].
 */
public class ReadOnlyList private constructor(
    private val items: MutableList<ReadOnlyList.Element>
) : List<ReadOnlyList.Element> {

    /**
     * The primary constructor is private, so every instance starts from its own new, empty
     * BackingList and no caller holds a reference to the backing storage.
     */
    public constructor() : this(BackingList())

    override val size: Int
        get() = items.size

    override fun contains(element: ReadOnlyList.Element): Boolean = containsElement(element)

    override fun get(index: Int): ReadOnlyList.Element = elementAt(index)

    override fun indexOf(element: ReadOnlyList.Element): Int = indexOfElement(element)

    override fun lastIndexOf(element: ReadOnlyList.Element): Int = lastIndexOfElement(element)

    public fun addElement(element: ReadOnlyList.Element) {
        items.add(element)
    }

    public fun removeElement(element: ReadOnlyList.Element) {
        // Follows MutableList.remove: only the first equal element goes, and a missing element
        // leaves the list unchanged.
        items.remove(element)
    }

    public fun containsElement(element: ReadOnlyList.Element): Boolean = items.contains(element)

    public fun lastIndexOfElement(element: ReadOnlyList.Element): Int = items.lastIndexOf(element)

    /**
     * Index checks are left to the backing list, so for example index 0 on an empty list throws
     * from there.
     */
    public fun elementAt(index: Int): ReadOnlyList.Element = items[index]

    public fun indexOfElement(element: ReadOnlyList.Element): Int = items.indexOf(element)

    public override fun containsAll(elements: Collection<ReadOnlyList.Element>): Boolean = items.containsAll(elements)

    public override fun isEmpty(): Boolean = items.isEmpty()

    /**
     * Iterators and sublists come straight from the backing list, so they reflect its current
     * contents rather than a snapshot.
     */
    public override fun iterator(): Iterator<ReadOnlyList.Element> = items.iterator()

    public override fun listIterator(): ListIterator<ReadOnlyList.Element> = items.listIterator()

    public override fun listIterator(index: Int): ListIterator<ReadOnlyList.Element> = items.listIterator(index)

    public override fun subList(fromIndex: Int, toIndex: Int): List<ReadOnlyList.Element> =
        items.subList(fromIndex, toIndex)

    /**
     * Contract for stored items: an integer priority plus an optional payload, neither of which
     * this class reads.
     */
    interface Element {
        fun priority(): Int
        fun payload(): Any?
    }
}
