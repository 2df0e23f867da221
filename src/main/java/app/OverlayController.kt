/*
 * Keeps one overlay layer in step with a swappable provider. The first refresh creates the layer,
 * later calls only update its geometry, and each call reapplies the style. draw does nothing until
 * refresh has run.
 */
package app

import android.graphics.Canvas
import android.graphics.Path

class OverlayController(private var provider: OverlayProvider) : Updatable {
    private var layer: OverlayLayer? = null

    fun setProvider(provider: OverlayProvider) {
        this.provider = provider
    }

    override fun refresh() {
        if (layer != null) {
            layer!!.setGeometry(provider.getGeometry())
        } else {
            layer = OverlayLayer(provider.getGeometry())
        }
        layer?.setStyle(provider.getStyle())
    }

    fun draw(canvas: Canvas, path: Path) {
        if (layer != null) {
            layer!!.draw(canvas, path)
        }
    }
}
