/*
 * Conditionally adds weight 1 to a modifier inside the supplied row scope when isGrid is true,
 * otherwise returning it unchanged.
 */
package app

import androidx.compose.foundation.layout.RowScope as WeightScope
import androidx.compose.runtime.Composer as FragmentState
import androidx.compose.ui.Modifier as UiModifier

class ConditionalFillWidth(
  private val isGrid: Boolean,

  private val widthCalculation: WeightScope,
) : (UiModifier, FragmentState, Int) -> UiModifier {
  override operator fun invoke(modifier: UiModifier, composer: FragmentState, changed: Int): UiModifier {
    composer.startReplaceableGroup(-1406164902)
    var newReceiver = if (!isGrid) {
      modifier
    } else {
      composer.startReplaceableGroup(-924985953)
      // with brings in the row scope that weight needs; next to one other weight-1 sibling, each
      // gets half the leftover width.
      val isAdded = with(widthCalculation) { modifier.weight(1.0F) }
      composer.endReplaceableGroup()
      isAdded
    }
    composer.endReplaceableGroup()
    return newReceiver
  }
}
