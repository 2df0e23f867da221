/*
 * When isGrid is true, shifts the modifier's content horizontally by 16 dp; otherwise returns the
 * modifier unchanged, both inside one replaceable group.
 */
package app

import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composer as FragmentState
import androidx.compose.ui.Modifier as UiModifier
import androidx.compose.ui.unit.dp

class ConditionalOffset(
  private val isGrid: Boolean,
) : (UiModifier, FragmentState, Int) -> UiModifier {
  override operator fun invoke(modifier: UiModifier, composer: FragmentState, changed: Int): UiModifier {
    composer.startReplaceableGroup(-1406164902)
    var newReceiver = if (!isGrid) {
      modifier
    } else {
      composer.startReplaceableGroup(-1577119992)
      // offset with only x given keeps y at 0 dp and moves placement without changing measured
      // size.
      val isAdded = modifier.offset(
        16.0F.dp,
      )
      composer.endReplaceableGroup()
      isAdded
    }
    composer.endReplaceableGroup()
    return newReceiver
  }
}
