/*
 * Contract for a composable that builds a LayerElement from a WindowControl.
 */
package app

import androidx.compose.runtime.Composable

interface LayerElementFactory {
  @Composable
  fun create(windowControl: WindowControl): LayerElement
}
