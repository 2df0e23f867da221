/*
 * Holds a mutable Int that code can share and change by reference.
 */
package o

class IntRef(var element: Int = 0) {
    override fun toString() = "IntRef(element = $element)@${hashCode().toString(16)}"
}
