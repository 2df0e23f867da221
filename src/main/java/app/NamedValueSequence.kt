/*
 * Keeps name-value pairs in insertion order, as a Sequence backed by a list that can be iterated
 * again.
 */
package app

import o.ValueElement as NamedValue

class NamedValueSequence : Sequence<NamedValue> {

    private val items: MutableList<NamedValue> = mutableListOf()

    override fun iterator(): Iterator<NamedValue> {
        return items.iterator()
    }

    fun add(name: String, value: Any?) {
        items.add(NamedValue(name, value))
    }
}
