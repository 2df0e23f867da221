/*
 * Creates framework Magnifier instances for a magnifier strategy: create only forwards to
 * createMagnifier, which returns either the platform's text-default Magnifier or one configured
 * through Magnifier.Builder from values converted by zoomScale. The returned MagnifierHandle then
 * moves and zooms that magnifier through update, so createMagnifier must run before any update
 * call.
 */
package o

import android.view.View
import android.widget.Magnifier

/**
 * Magnifier strategy backed by the framework [Magnifier] widget.
 */
object AndroidComposeView : MagnifierStrategy {

    override val isSupported: Boolean = true

    override fun create(
        view: View,
        useTextDefault: Boolean,
        size: PackedSize,
        cornerRadius: Float,
        elevation: Float,
        clippingEnabled: Boolean,
        zoomScale: ZoomScaler,
        centered: Float
    ): PlatformMagnifier = createMagnifier(
        view,
        useTextDefault,
        size,
        cornerRadius,
        elevation,
        clippingEnabled,
        zoomScale,
        centered
    )

    fun createMagnifier(
        view: View,
        useTextDefault: Boolean,
        size: PackedSize,
        cornerRadius: Float,
        elevation: Float,
        clippingEnabled: Boolean,
        zoomScale: ZoomScaler,
        centered: Float
    ): MagnifierHandle {
        // Ignore size, corner radius, elevation, initial zoom and clipping when useTextDefault is set.
        if (useTextDefault) return MagnifierHandle(Magnifier(view))

        // Converted values are checked against Unspecified or NaN below, so each builder setter
        // runs only for a value that is present and the builder keeps its own default otherwise.
        val density = zoomScale.scaleSize(size)
        val cornerRadiusDp = zoomScale.scale(cornerRadius)
        val elevationDp = zoomScale.scale(elevation)

        return MagnifierHandle(Magnifier.Builder(view).run {
            if (density != PackedSize.Unspecified) {
                setSize(density.width.toPixels(), density.height.toPixels())
            }
            if (!cornerRadiusDp.isNaN()) {
                setCornerRadius(cornerRadiusDp)
            }
            if (!elevationDp.isNaN()) {
                setElevation(elevationDp)
            }
            if (!centered.isNaN()) {
                // The centered argument is passed unscaled as the initial zoom, unlike size,
                // corner radius and elevation.
                setInitialZoom(centered)
            }
            // Clipping is always set, since a Boolean has no unspecified state.
            setClippingEnabled(clippingEnabled)
            build()
        })
    }

    class MagnifierHandle(magnifier: Magnifier) : PlatformMagnifiers.MagnifierWrapper(magnifier) {

        override fun update(sourceCenter: PackedOffset, magnifierCenter: PackedOffset, zoom: Float) {
            // A NaN zoom leaves the magnifier's current zoom unchanged.
            if (!zoom.isNaN()) magnifier.zoom = zoom
            if (magnifierCenter.isSpecified()) {
                magnifier.show(
                    sourceCenter.x(), sourceCenter.y(),
                    magnifierCenter.x(), magnifierCenter.y()
                )
            } else {
                // Without a specified magnifier center, only the source point is given to show.
                magnifier.show(sourceCenter.x(), sourceCenter.y())
            }
        }
    }
}
