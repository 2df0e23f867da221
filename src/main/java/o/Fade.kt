package o

/**
 * An alpha value paired with the animation spec for it
 */
data class Fade(val alpha: Float, val animationSpec: setCollapseIcon<Float>)
