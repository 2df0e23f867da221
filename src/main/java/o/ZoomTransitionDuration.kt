/*
 * Declares conversions between Int, Float and Long values and pixel or sp sizes, plus font-scale
 * access. createZoomTransition returns one of these built from Context metrics.
 */
package o

interface ZoomTransitionDuration : ZoomBase {
    fun intToFloat(index: Int): Float
    fun floatToLong(value: Float): Long
    fun roundLong(value: Long): Long
    fun scaleFloat(value: Float): Float
    fun sizeToPixels(value: Long): Int
    fun sizeToSp(value: Long): Float
    fun scaleSize(value: Long): Long
    fun fontScale(): Float
    fun scaleFontSize(value: Float): Float
    fun floatToPixels(value: Float): Int
}
