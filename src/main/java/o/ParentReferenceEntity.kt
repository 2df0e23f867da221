/*
 * Implementers supply a Modifier.Node through createFullyDrawnExecutor.
 */
package o

import androidx.compose.ui.Modifier

interface ParentReferenceEntity {
  fun createFullyDrawnExecutor(): Modifier.Node
}
