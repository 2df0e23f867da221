/*
 * Writes one field entry per field with its name and labelOnTop set to "0"; the index is ignored.
 */
package app

import kotlin.jvm.internal.Lambda
import o.NodeExtractor

internal class FieldLabelBlock(
  private val extractor: NodeExtractor
) : Lambda<Unit>(2), Function2<Int, LayerField, Unit> {
  override fun invoke(index: Int, capability: LayerField) {
    extractor.tag("field", arrayOf("labelOnTop" to "0",
        "name" to capability.name))
  }
}
