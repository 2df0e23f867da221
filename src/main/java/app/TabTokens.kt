/*
 * Fixed design values for a tab row: colors given as color-scheme roles rather than concrete
 * colors, sizes in dp, a shape and a typography role. Selected icons and labels use Primary in
 * every state; unselected ones use OnSurfaceVariant at rest and OnSurface when focused, hovered or
 * pressed.
 */
package app

/**
 * Design tokens for tabs.
 */
internal object TabTokens {
  /**
   * The indicator shares Primary with selected icons and labels, so the indicator and the active
   * tab's content take one color.
   */
  val IndicatorColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val IndicatorHeight: Dp = 3.0.dp

  /**
   * The 3 dp corner radius matches IndicatorHeight.
   */
  val IndicatorShape: RoundedCornerShape = RoundedCornerShape(3.0.dp)

  val ContainerColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Surface

  val ContainerElevation: Dp = ElevationTokens.RemoteActionCompatParcelizer()

  val ContainerHeight: Dp = 48.0.dp

  val ContainerShape: ShapeKeyTokens = ShapeKeyTokens.CornerNone

  val SelectedFocusIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedHoverIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedPressedIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  /**
   * 64 dp, 16 dp taller than the 48 dp ContainerHeight, for tabs that hold both an icon and a
   * label.
   */
  val IconAndLabelContainerHeight: Dp = 64.0.dp

  val IconSize: Dp = 24.0.dp

  val UnselectedFocusIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val UnselectedHoverIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val UnselectedIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant

  val UnselectedPressedIconColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val SelectedFocusLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedHoverLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val SelectedPressedLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary

  val UnselectedFocusLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val UnselectedHoverLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val UnselectedLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant

  val UnselectedPressedLabelColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface

  val LabelFont: TypographyKeyTokens = TypographyKeyTokens.TitleSmall
}
