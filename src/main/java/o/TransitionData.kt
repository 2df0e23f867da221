/*
 * Groups optional fade, slide, size and scale transitions with hold and effects.
 */
package o

data class TransitionData(
    val fade: Fade? = null,
    val slide: Slide? = null,
    val changeSize: ChangeSize? = null,
    val scale: Scale? = null,
    val hold: Boolean = false,
    val effectsMap: Map<Any, Bounds<out Effect>> = emptyMap()
)
