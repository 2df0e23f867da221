package o

internal object LargeButtonTokens {
    private val containerColor = ColorMatrix.PrimaryContainer
    private val containerElevation = ElevationTokens.elevation
    /**
     * Height and width are both 96 dp, so the container is square.
     */
    private val containerHeight = Dimens.dp(96.0f)
    private val containerShape = ShapeTokens.CornerExtraLarge
    private val containerWidth = Dimens.dp(96.0f)
    private val focusElevation = ElevationTokens.elevation
    private val focusIconColor = ColorMatrix.OnPrimaryContainer
    private val hoverElevation = ElevationTokens.elevation1
    private val hoverIconColor = ColorMatrix.OnPrimaryContainer
    private val iconColor = ColorMatrix.OnPrimaryContainer

    /**
     * The only public token here; every other value stays private to this object.
     */
    val dimension36 = Dimens.dp(36.0f)

    private val loweredElevation = ElevationTokens.corner
    private val loweredFocusElevation = ElevationTokens.corner
    private val loweredHoverElevation = ElevationTokens.size
    private val loweredPressedElevation = ElevationTokens.corner
    private val pressedElevation = ElevationTokens.elevation
    private val pressedIconColor = ColorMatrix.OnPrimaryContainer
}
