/*
 * In grid mode adds 16 dp of padding below the modifier's content; otherwise returns the modifier
 * unchanged, within one replaceable group.
 */
package app

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer as FragmentState
import androidx.compose.ui.Modifier as UiModifier
import androidx.compose.ui.unit.dp

class ConditionalPadding(
  private val isGrid: Boolean,
) : (UiModifier, FragmentState, Int) -> UiModifier {
  override operator fun invoke(modifier: UiModifier, composer: FragmentState, changed: Int): UiModifier {
    composer.startReplaceableGroup(-1406164902)
    var newReceiver = if (!isGrid) {
      modifier
    } else {
      composer.startReplaceableGroup(-1473626586)
      // Only bottom is set, so the other sides keep 0 dp and the element's measured height grows
      // by 16 dp.
      val isAdded = modifier.padding(
        bottom = 16.0F.dp,
      )
      composer.endReplaceableGroup()
      isAdded
    }
    composer.endReplaceableGroup()
    return newReceiver
  }
}
