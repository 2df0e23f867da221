/*
 * Groups the color roles, dimensions, elevations and corner shapes of a sheet as constants taken
 * from shared token sets.
 */
package o

object SheetTokens {
    val surface = ColorSchemeKeyTokens.Surface
    val surfaceTint = ColorSchemeKeyTokens.SurfaceTint
    val onSurfaceVariant = ColorSchemeKeyTokens.OnSurfaceVariant

    val smallDp = Dp(4.0f)
    val largeDp = Dp(32.0f)

    /**
     * Both elevations come from the same factory call.
     */
    val itemElevation = ElevationTokens.IconCompatParcelizer()
    val searchElevation = ElevationTokens.IconCompatParcelizer()

    val cornerExtraLargeTop = ShapeKeyTokens.CornerExtraLargeTop
    val cornerNone = ShapeKeyTokens.CornerNone
}
