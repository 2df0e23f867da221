/*
 * Declares a contract exposing a size, a nested NodeData value and an index, plus an empty nested
 * Marker interface.
 */
package app

interface IndexedNode {

    fun size(): Int

    fun nested(): NodeData

    fun index(): Int

    interface Marker

    companion object
}
