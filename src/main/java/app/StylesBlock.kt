package app

import kotlin.jvm.internal.Lambda
import o.NodeExtractor

/**
 * Writes empty rowstyles and fieldstyles nodes, one after the other.
 */
internal class StylesBlock(
  private val extractor: NodeExtractor
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    extractor.node("rowstyles")
    extractor.node("fieldstyles")
  }
}
