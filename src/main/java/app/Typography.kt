/*
 * Holds five named shapes, each built by TypeDefaults once when the object is first accessed.
 */
package app

import androidx.compose.foundation.shape.CornerBasedShape

internal object Typography {
  val headlineSmall: CornerBasedShape = TypeDefaults.headlineSmall()

  val titleLarge: CornerBasedShape = TypeDefaults.titleLarge()

  val titleMedium: CornerBasedShape = TypeDefaults.titleMedium()

  val bodyLarge: CornerBasedShape = TypeDefaults.bodyLarge()

  val labelLarge: CornerBasedShape = TypeDefaults.labelLarge()
}
