/*
 * Treats an ArrayList as a stack whose top is the last element: push appends, pop removes and
 * returns the last element, and peek returns it without removing it.
 */
package o

import java.util.ArrayList

object ListStack {

    @JvmStatic
    fun push(list: ArrayList<Any?>, item: Any?): Boolean {
        return addItem(list, item)
    }

    @JvmStatic
    fun pop(list: ArrayList<Any?>): Any? {
        return removeTop(list)
    }

    @JvmStatic
    fun peek(list: ArrayList<Any?>): Any? {
        return top(list)
    }

    private fun <T> addItem(list: ArrayList<T>, item: T): Boolean {
        return list.add(item)
    }

    private fun <T> removeTop(list: ArrayList<T>): T {
        // On an empty list the index is -1, so removeAt throws IndexOutOfBoundsException, as the
        // indexed read in top does.
        return list.removeAt(list.size - 1)
    }

    private fun <T> top(list: ArrayList<T>): T {
        return list[list.size - 1]
    }
}
