/*
 * Emits the default entries by handing FieldDefaultBlock to ProjectWriter.forEachCapability for
 * this layer.
 */
package app

import kotlin.jvm.internal.Lambda

internal class FieldDefaultsBlock(
  private val writeError: VectorLayer,
  private val extractor: NodeExtractor
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    ProjectWriter.forEachCapability(writeError, FieldDefaultBlock(extractor))
  }
}
