/*
 * Writes the legend file entry for one layer, marking it visible and not in the overview, linked
 * by its ProjectWriter.layerId.
 */
package app

import kotlin.jvm.internal.Lambda

internal class LegendLayerFileBlock(
  private val extractor: NodeExtractor,
  private val writeError: MapLayer,
  private val available: ProjectWriter
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    extractor.node("legendlayerfile",
        "visible" to "1",
        "isInOverview" to "0",
        "layerid" to
            ProjectWriter.layerId(writeError, available))
  }
}
