package o

import androidx.compose.animation.core.FiniteAnimationSpec

/**
 * An alpha value paired with the animation spec for it
 */
data class Fade(val alpha: Float, val animationSpec: FiniteAnimationSpec<Float>)
