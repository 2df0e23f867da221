/*
 * Emits the layer settings by handing LayerSettingBlock to ProjectWriter.forEachLayer for the
 * whole project.
 */
package app

import kotlin.jvm.internal.Lambda

internal class LayerSettingsBlock(
  private val extractor: NodeExtractor,
  private val available: ProjectWriter
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    ProjectWriter.forEachLayer(available, LayerSettingBlock(extractor,
        available))
  }
}
