/*
 * Integer rectangle with a left edge, width and height; width is private.
 */
package o

class Rect2(val left: Int, private val width: Int, val height: Int)
