/*
 * Picks one of four colors from a button's enabled and selected flags and returns it as Compose
 * state. Color changes are animated only while the button is enabled. Equality and hashing compare
 * the four colors, so instances behave as values.
 */
package app

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

internal class ButtonColors(
  private val enabledSelected: Color,
  private val enabledUnselected: Color,
  private val disabledSelected: Color,
  private val disabledUnselected: Color,
) {
  /**
   * Represents the color used for the button in different states.
   *
   * @param enabled Whether the button is enabled.
   * @param selected Whether the button is selected.
   */
  @Composable
  fun animatedColor(
    enabled: Boolean,
    selected: Boolean,
  ): State<Color> {
    // For example, enabled false and selected true gives disabledSelected; only the case where
    // both flags are false reaches else.
    val color =
      when {
        enabled && selected -> enabledSelected
        enabled && !selected -> enabledUnselected
        !enabled && selected -> disabledSelected
        else -> disabledUnselected
      }

    // An enabled button fades to the new color over 100 ms, while a disabled one switches at once;
    // both paths return State, so callers read them the same way.
    return if (enabled) {
      animateColorAsState(color, tween(100))
    } else {
      rememberUpdatedState(color)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other !is ButtonColors) return false
    if (enabledSelected != other.enabledSelected) return false
    if (enabledUnselected != other.enabledUnselected) return false
    if (disabledSelected != other.disabledSelected) return false
    if (disabledUnselected != other.disabledUnselected) return false
    return true
  }

  /**
   * Uses the same four fields that equals compares, so equal instances get equal hashes.
   */
  override fun hashCode(): Int {
    var result = enabledSelected.hashCode()
    result = 31 * result + enabledUnselected.hashCode()
    result = 31 * result + disabledSelected.hashCode()
    result = 31 * result + disabledUnselected.hashCode()
    return result
  }
}
