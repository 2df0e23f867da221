/*
 * Holds a LayerInfo and creates its LayerDrawer on the first setListener call; later calls only
 * rename it. draw does nothing until then, and setInfo affects the drawer only at the next
 * setListener.
 */
package o

import android.graphics.Canvas

/**
 * Draws layer information with a lazily created drawer.
 */
class LayerWrapper(info: LayerInfo) {

    private var drawer: LayerDrawer? = null
    private var layerInfo: LayerInfo = info

    fun setInfo(info: LayerInfo) {
        this.layerInfo = info
    }

    fun setListener(listener: LayerCallbacks.Listener) {
        drawer?.let {
            it.setName(layerInfo.getName())
            Unit
        } ?: run {
            drawer = LayerDrawer(layerInfo.getName())
        }
        drawer?.setListener(listener, layerInfo.getValue())
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        drawer?.draw(canvas, x, y)
    }
}
