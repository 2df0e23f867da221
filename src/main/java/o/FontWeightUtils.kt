/*
 * Wraps the device's configured font weight adjustment in a FontWeightAdjustment, using 0 before
 * API 31.
 */
package o

import android.content.Context
import android.os.Build

fun create(context: Context): FontWeightAdjustment {
    // Configuration.fontWeightAdjustment exists only from API 31, so older devices fall back to 0.
    val fontWeightAdjustment = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.resources.configuration.fontWeightAdjustment
    } else 0
    return FontWeightAdjustment(fontWeightAdjustment)
}
