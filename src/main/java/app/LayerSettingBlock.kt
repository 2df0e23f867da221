/*
 * Writes one layer-setting node per vector layer, keyed by ProjectWriter.layerId, with type 1,
 * tolerance 12, units 1 and enabled off.
 */
package app

import kotlin.jvm.internal.Lambda

internal class LayerSettingBlock(
  private val extractor: NodeExtractor,
  private val available: ProjectWriter
) : Lambda<Unit>(1), Function1<VectorLayer, Unit> {
  override fun invoke(it: VectorLayer) {
    extractor.node("layer-setting", "type" to "1",
        "tolerance" to "12",
        "units" to "1",
        "id" to ProjectWriter.layerId(it as MapLayer,
        available),
        "enabled" to "0")
  }
}
