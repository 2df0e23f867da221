/*
 * Holds fixed style values for one component: two sizes passed through the dp extension, a full
 * corner shape, elevation levels from ElevationTokens, a label typography and a set of color
 * tokens, all set once when the object is first used.
 */
package o

/**
 * Style values of a component.
 */
object ComponentDimens {

    val smallSize: Float = 18.0f.dp

    private val largeSize: Float = 40.0f.dp

    val cornerShape: ShapeToken = ShapeToken.CornerFull

    val elevationBase: Float = ElevationTokens.baseLevel

    val elevationMax: Float = ElevationTokens.raisedLevel

    /**
     * elevationHigh, elevationMid and elevationLow all take the same base level as elevationBase,
     * so only elevationMax gives a different level.
     */
    val elevationHigh: Float = ElevationTokens.baseLevel

    val elevationMid: Float = ElevationTokens.baseLevel

    val elevationLow: Float = ElevationTokens.baseLevel

    private val labelStyle: TypographyToken = TypographyToken.LabelLarge

    /**
     * All color tokens here are OnPrimary or OnSurface, except titleStatus, which is Primary.
     */
    private val primaryContent: ColorToken = ColorToken.OnPrimary

    val onSurface: ColorToken = ColorToken.OnSurface

    val onSurfaceVariant: ColorToken = ColorToken.OnSurface

    private val primaryText: ColorToken = ColorToken.OnPrimary

    val primaryAccent: ColorToken = ColorToken.OnPrimary

    private val surfaceText: ColorToken = ColorToken.OnSurface

    private val onPrimary: ColorToken = ColorToken.OnPrimary

    val titleStatus: ColorToken = ColorToken.Primary

    private val primaryLight: ColorToken = ColorToken.OnPrimary

    private val primaryDark: ColorToken = ColorToken.OnPrimary

    private val onPrimaryContainer: ColorToken = ColorToken.OnPrimary

    private val onPrimaryFixed: ColorToken = ColorToken.OnPrimary
}
