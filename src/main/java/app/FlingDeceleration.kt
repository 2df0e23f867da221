/*
 * Computes a deceleration proportional to both density and speed, and exposes a constant ratio of
 * two logarithms that is computed once at load.
 */
package app

import kotlin.math.ln

object FlingDeceleration {

    private val gravityFactor: Float = (ln(0.78) / ln(0.9)).toFloat()

    private fun gravity(density: Float, speed: Float): Float =
            speed * 386.0878f * 160.0f * density

    @JvmStatic
    fun deceleration(density: Float, speed: Float): Float =
            gravity(density, speed)

    @JvmStatic
    fun gravityFactor(): Float =
            gravityFactor
}
