/*
 * Wraps EdgeEffect calls so that callers get one behaviour across API levels. On API 31 and above,
 * the work goes to EdgeEffectCompat or to the platform effect. Below API 31, create builds a
 * GlowEdgeEffectCompat, and the other methods approximate the missing distance features.
 */
package o

import android.os.Build
import android.util.AttributeSet
import android.widget.EdgeEffect
import androidx.core.widget.EdgeEffectCompat

object ParcelableSnapshotMutableState {
    fun create(context: android.content.Context, set: AttributeSet): EdgeEffect {
        return if (Build.VERSION.SDK_INT >= 31) {
            // The AttributeSet is used only on API 31 and above; GlowEdgeEffectCompat is built
            // from the context alone.
            EdgeEffectCompat.create(context, set)
        } else {
            GlowEdgeEffectCompat(context)
        }
    }

    fun onPull(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
        return if (Build.VERSION.SDK_INT >= 31) {
            EdgeEffectCompat.onPullDistance(edgeEffect, deltaDistance, displacement)
        } else {
            edgeEffect.onPull(deltaDistance, displacement)
            // Below API 31 the whole delta is reported as consumed, whatever the effect did with
            // it.
            deltaDistance
        }
    }

    fun absorb(edgeEffect: EdgeEffect, velocity: Int) {
        if (Build.VERSION.SDK_INT >= 31) {
            edgeEffect.onAbsorb(velocity)
        } else {
            // Below API 31 a fling is absorbed only when no effect is still running; otherwise the
            // velocity is discarded.
            if (edgeEffect.isFinished()) {
                edgeEffect.onAbsorb(velocity)
            }
        }
    }

    fun release(edgeEffect: EdgeEffect, value: Float) {
        // Only GlowEdgeEffectCompat takes the value; platform effects ignore it.
        if (edgeEffect is GlowEdgeEffectCompat) {
            edgeEffect.releaseWithOppositeDelta(value)
        } else {
            edgeEffect.onRelease()
        }
    }

    /**
     * Below API 31 this returns 0, so callers see no stretch to consume or release.
     */
    fun getDistance(edgeEffect: EdgeEffect): Float {
        return if (Build.VERSION.SDK_INT >= 31) {
            EdgeEffectCompat.getDistance(edgeEffect)
        } else {
            0f
        }
    }
}
