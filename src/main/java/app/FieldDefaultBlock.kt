/*
 * Writes one default entry per field, with the field's name, an empty expression and applyOnUpdate
 * off.
 */
package app

import kotlin.jvm.internal.Lambda
import o.NodeExtractor

internal class FieldDefaultBlock(
  private val extractor: NodeExtractor
) : Lambda<Unit>(2), Function2<Int, LayerField, Unit> {
  override fun invoke(index: Int, capability: LayerField) {
    extractor.tag("default", arrayOf("field" to capability.name,
        "expression" to "", "applyOnUpdate" to
        "0"))
  }
}
