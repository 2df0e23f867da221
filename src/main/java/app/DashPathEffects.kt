/*
 * Wraps a platform dash effect as a Compose path effect and unwraps it back to the platform
 * object.
 */
package app

import android.graphics.DashPathEffect
import android.graphics.PathEffect
import androidx.compose.ui.graphics.PathEffect as PathEffectSpec

public object DashPathEffects {
    @JvmStatic
    public fun dashPathEffect(intervals: FloatArray, phase: Float): PathEffectSpec {
        return NativePathEffectSpec(DashPathEffect(intervals, phase))
    }

    @JvmStatic
    public fun toPathEffect(effect: PathEffectSpec): PathEffect {
        // Throws ClassCastException for any effect that is not a NativePathEffectSpec, such as one
        // not built by dashPathEffect.
        return (effect as NativePathEffectSpec).pathEffect
    }
}
