/*
 * For local layers, reads the layer into its MapFileV3 or MapFileV4 config and sets the shared
 * flag when either read runs; other layers are ignored.
 */
package o

import kotlin.jvm.internal.Ref

class MapLayerVisitor(private val holder: Ref.BooleanRef) : Function1<MapLayer, Unit> {
	fun visit(layer: MapLayer) {
		if (layer !is MapLayerLocal) {
			return
		}
		var config: MapFileV3? = (layer as MapLayerLocal).mapConfig() as? MapFileV3
		if (config != null) {
			config.readLayer(layer)
			holder.element = true
		}
		var config4: MapFileV4? = layer.mapConfig() as? MapFileV4
		if (config4 != null) {
			config4.readLayer(layer)
			holder.element = true
		}
	}

	override fun invoke(layer: MapLayer) {
		visit(layer)
	}
}
