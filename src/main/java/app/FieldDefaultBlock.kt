package app

import kotlin.jvm.internal.Lambda

internal class FieldDefaultBlock(
  private val extractor: NodeExtractor
) : Lambda<Unit>(2), Function2<Int, LayerField, Unit> {
  /**
   * Every field gets an empty default expression that is not applied on update.
   */
  override fun invoke(index: Int, capability: LayerField) {
    extractor.node("default", "field" to capability.fieldName(),
        "expression" to "", "applyOnUpdate" to
        "0")
  }
}
