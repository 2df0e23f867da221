/*
 * Captures a single layer and, each time it is invoked, passes that layer to the given callbacks'
 * addLayer.
 */
package o

import kotlin.jvm.internal.Lambda

internal class AddLayerCallback(
    private val layer: MapLayer
) : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun addLayerTo(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.addLayer(layer)
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        addLayerTo(sessionCallbacks)
    }
}
