/*
 * Same weight-1 conditional as ConditionalFillWidth, differing only in the key of the nested group
 * opened on the grid branch.
 */
package app

import androidx.compose.foundation.layout.RowScope as WeightScope
import androidx.compose.runtime.Composer as FragmentState
import androidx.compose.ui.Modifier as UiModifier

class ConditionalFillWidthAlt(
  private val isGrid: Boolean,

  private val widthCalculation: WeightScope,
) : (UiModifier, FragmentState, Int) -> UiModifier {
  override operator fun invoke(modifier: UiModifier, composer: FragmentState, changed: Int): UiModifier {
    composer.startReplaceableGroup(-1406164902)
    var newReceiver = if (!isGrid) {
      modifier
    } else {
      // This nested group is opened only on the grid branch and is closed before the outer group,
      // keeping starts and ends paired.
      composer.startReplaceableGroup(-1397325599)
      val isAdded = with(widthCalculation) { modifier.weight(1.0F) }
      composer.endReplaceableGroup()
      isAdded
    }
    composer.endReplaceableGroup()
    return newReceiver
  }
}
