/*
 * Another empty-modifier lambda that opens and closes one empty replaceable group under its own
 * key and returns Modifier regardless of isGrid.
 */
package app

import androidx.compose.runtime.Composer as FragmentState
import androidx.compose.ui.Modifier as UiModifier

internal object DefaultModifierLambdaSecondAlt : (Boolean, FragmentState, Int) -> UiModifier.Companion {
  override operator fun invoke(isGrid: Boolean, composer: FragmentState, changed: Int): UiModifier.Companion {
    composer.startReplaceableGroup(-454122397)

    composer.endReplaceableGroup()
    return UiModifier
  }
}
