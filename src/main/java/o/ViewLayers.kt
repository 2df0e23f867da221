package o

import android.view.View

/**
 * Layers the views of the map are drawn on.
 */
object ViewLayers {

    /**
     * Draws [view] on its own hardware layer when [hardwareLayer], else straight on its
     * window (no layer of its own).
     */
    fun configure(view: View, hardwareLayer: Boolean) {
        view.setLayerType(if (hardwareLayer) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE, null)
    }
}
