/*
 * Emits the editable flags by handing FieldEditableBlock to ProjectWriter.forEachCapability for
 * this layer.
 */
package app

import kotlin.jvm.internal.Lambda

internal class FieldEditablesBlock(
  private val writeError: VectorLayer,
  private val extractor: NodeExtractor
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    ProjectWriter.forEachCapability(writeError, FieldEditableBlock(extractor))
  }
}
