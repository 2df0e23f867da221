/*
 * Interface for a buffer that reports first, last and count as ints and can be reset.
 */
package o

interface ItemBuffer {
    fun last(): Int
    fun reset()
    fun count(): Int
    fun first(): Int

    companion object
}
