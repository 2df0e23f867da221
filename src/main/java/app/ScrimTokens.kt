package app

import o.ColorRole as ColorSchemeKeyTokens

/**
 * Design tokens for the scrim.
 */
internal object ScrimTokens {
  /**
   * The color comes from the scheme's Scrim role and is not fixed here.
   */
  val ScrimColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Scrim
}
