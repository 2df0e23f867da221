/*
 * Builds a ZoomTransitionDuration from the Context's display density and font scale, choosing a
 * font-scale axis first.
 */
package o

import android.content.Context

fun createZoomTransition(context: Context): ZoomTransitionDuration {
    val fontScale = context.resources.configuration.fontScale
    val axis = if (o.ZoomGridBackground.shouldUseDefault()) {
        o.FontScaleAxis(fontScale = fontScale)
    } else {
        // If find returns null for this scale, a plain FontScaleAxis is used, just as in the
        // default branch.
        o.ZoomViewPort.find(fontScale = fontScale) ?: o.FontScaleAxis(fontScale = fontScale)
    }
    return o.ZoomBorderWidth(
        density = context.resources.displayMetrics.density,
        fontScale = fontScale,
        axis = axis
    )
}
