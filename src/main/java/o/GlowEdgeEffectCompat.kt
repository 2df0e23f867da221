package o

import android.content.Context
import android.widget.EdgeEffect
import kotlin.math.abs

/**
 * The glow edge effect used before API 31: a pull in the opposite direction releases it only once
 * those pulls add up to more than one dp, so a small reverse movement does not end the glow.
 */
class GlowEdgeEffectCompat(context: Context) : EdgeEffect(context) {

    private val oppositeReleaseDeltaThreshold = context.resources.displayMetrics.density

    private var oppositeReleaseDelta = 0f

    /**
     * Adds [delta] to the pulls against the effect and releases it when their sum exceeds one dp.
     */
    fun releaseWithOppositeDelta(delta: Float) {
        oppositeReleaseDelta += delta
        if (abs(oppositeReleaseDelta) > oppositeReleaseDeltaThreshold) {
            onRelease()
        }
    }

    override fun onPull(deltaDistance: Float) {
        oppositeReleaseDelta = 0f
        super.onPull(deltaDistance)
    }

    override fun onPull(deltaDistance: Float, displacement: Float) {
        oppositeReleaseDelta = 0f
        super.onPull(deltaDistance, displacement)
    }

    override fun onRelease() {
        oppositeReleaseDelta = 0f
        super.onRelease()
    }

    override fun onAbsorb(velocity: Int) {
        oppositeReleaseDelta = 0f
        super.onAbsorb(velocity)
    }
}
