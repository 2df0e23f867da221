/*
 * Holds an integer key, an optional object key, location, nodes and a private index.
 */
package app

internal class KeyRecord(
    val key: Int,
    val objectKey: Any?,
    val location: Int,
    val nodes: Int,
    private val index: Int
)
