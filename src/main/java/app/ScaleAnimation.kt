/*
 * Declares an animation contract with horizontal and vertical scale factors and a duration.
 */
package app

interface ScaleAnimation : BaseAnimation {

    val scaleX: Float

    val scaleY: Float

    fun getDuration(): Long
}
