/*
 * Holds four integer inset values that compare by value as a data class.
 */
package o

data class InsetsValues(val left: Int, val top: Int, val right: Int, val bottom: Int)
