/*
 * Adds a layer to the shared list, skipping layers with no kind and any second layer of kind
 * MapFileV3 or MapFileV4.
 */
package o

class AddUniqueLayerAction(private val layers: ArrayList<MapLayer>) : Function1<MapLayer, Unit> {
	override fun invoke(layer: MapLayer) {
		val config = LocalThemeManager.layerKind(layer) ?: return
		if (config is MapFileV3 && layers.find { LocalThemeManager.layerKind(it) is MapFileV3 } != null) {
			return
		}
		if (config is MapFileV4 && layers.find { LocalThemeManager.layerKind(it) is MapFileV4 } != null) {
			return
		}
		layers.add(layer)
	}
}
