/*
 * Declares a pair of float mappings, one forward and one backward.
 */
package o

interface FloatConverter {
    fun forward(value: Float): Float
    fun backward(value: Float): Float
}
