/*
 * Defers to ProjectWriter.addMediaItems so media items are written inside the enclosing node.
 */
package app

import kotlin.jvm.internal.Lambda

internal class MediaItemsBlock(
  private val extractor: NodeExtractor,
  private val available: ProjectWriter
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    ProjectWriter.addMediaItems(extractor, available)
  }
}
