/*
 * Emits label placement entries by handing FieldLabelBlock to ProjectWriter.forEachCapability for
 * this layer.
 */
package app

import kotlin.jvm.internal.Lambda

internal class FieldLabelsBlock(
  private val writeError: VectorLayer,
  private val extractor: NodeExtractor
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    ProjectWriter.forEachCapability(writeError, FieldLabelBlock(extractor))
  }
}
