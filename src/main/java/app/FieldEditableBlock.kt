package app

import kotlin.jvm.internal.Lambda
import o.FieldNames
import o.NodeExtractor

internal class FieldEditableBlock(
  private val extractor: NodeExtractor
) : Lambda<Unit>(2), Function2<Int, LayerField, Unit> {
  /**
   * The index is ignored, and only the field name decides whether the field is editable.
   */
  override fun invoke(index: Int, capability: LayerField) {
    val fieldName = capability.name
    // read-only fields and the rowid column are written as not editable
    val editable = if (FieldNames.isReadOnly(fieldName) || fieldName == "rowid")
      "0"
    else
      "1"
    extractor.tag("field", arrayOf("editable" to editable,
        "name" to fieldName))
  }
}
