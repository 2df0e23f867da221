/*
 * Holds fixed visual values in one singleton: color roles from ThemeColors.Role, alpha fractions,
 * elevations from ElevationTokens, corner sizes, text styles, and sizes converted by
 * DimensionUtil.dp. Each property is a val computed once, when the object is first accessed, so
 * the dp and elevation calls run at that moment and their results are kept. Many entries share a
 * value under different names, so each name can be changed without shifting the others.
 */
package o

/**
 * Shared design tokens: color roles, alphas, elevations, corner shapes, text styles and sizes.
 */
object ThemeTokens {
    val surface: ThemeColors.Role = ThemeColors.Role.Surface

    /**
     * Calculated by ElevationTokens.level1 once, at object initialization, not on each read.
     */
    val elevation1: Float = ElevationTokens.level1()

    val cornerNone: CornerSize = CornerSize.CornerNone

    val onSurface: ThemeColors.Role = ThemeColors.Role.OnSurface

    /**
     * Alpha values are fractions of full opacity, so 0.3f keeps 30 percent.
     */
    val alphaLow: Float = 0.3f

    val onSurfaceItem: ThemeColors.Role = ThemeColors.Role.OnSurface
    /**
     * alphaMedium2 below holds the same 0.38f as a separate value.
     */
    val alphaMedium: Float = 0.38f

    val onSurfaceMedia: ThemeColors.Role = ThemeColors.Role.OnSurface

    val alphaMedium2: Float = 0.38f
    val elevation2: Float = ElevationTokens.level2()

    val onSurfaceQueue: ThemeColors.Role = ThemeColors.Role.OnSurface

    val onSurfaceVariant: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceVariantRating: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceExtra: ThemeColors.Role = ThemeColors.Role.OnSurface

    val onSurfaceVariantPlayback: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceVariantAction: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceVolume: ThemeColors.Role = ThemeColors.Role.OnSurface

    val onSurfaceVariantResult: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceVariantAccess: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceTree: ThemeColors.Role = ThemeColors.Role.OnSurface

    val bodyLarge: TextStyle = TextStyle.BodyLarge

    /**
     * dp converts 69 once, at initialization, and the field keeps that result for every later
     * read.
     */
    val dp69: Float = DimensionUtil.dp(69f)

    val primaryContainer: ThemeColors.Role = ThemeColors.Role.PrimaryContainer

    val onPrimaryContainer: ThemeColors.Role = ThemeColors.Role.OnPrimaryContainer

    val titleMedium: TextStyle = TextStyle.TitleMedium

    val cornerFull: CornerSize = CornerSize.CornerFull

    val dp40: Float = DimensionUtil.dp(40f)

    val onSurfaceVariantTrim: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val dp18: Float = DimensionUtil.dp(18f)

    val dp56: Float = DimensionUtil.dp(56f)

    val cornerNone2: CornerSize = CornerSize.CornerNone

    /**
     * Holds the same 56 as dp56, dp56c and dp56d. Each is computed separately, so editing one
     * leaves the others at 56.
     */
    val dp56b: Float = DimensionUtil.dp(56f)

    /**
     * CornerNone again, as in cornerNone and cornerNone2.
     */
    val cornerNone3: CornerSize = CornerSize.CornerNone

    val dp100: Float = DimensionUtil.dp(100f)

    val dp56c: Float = DimensionUtil.dp(56f)

    val onSurfaceVariantBack: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val labelSmall: TextStyle = TextStyle.LabelSmall

    val onSurfaceStore: ThemeColors.Role = ThemeColors.Role.OnSurface

    val onSurfaceVariantLifecycle: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val onSurfaceVariantLambda0: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val primaryLambda1: ThemeColors.Role = ThemeColors.Role.Primary

    val dp56d: Float = DimensionUtil.dp(56f)

    val onSurfaceVariantLambda2: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val bodyMedium: TextStyle = TextStyle.BodyMedium

    val dp88: Float = DimensionUtil.dp(88f)

    val onSurfaceVariantPanel: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val dp24: Float = DimensionUtil.dp(24f)

    val onSurfaceVariantMenu: ThemeColors.Role = ThemeColors.Role.OnSurfaceVariant

    val labelSmall2: TextStyle = TextStyle.LabelSmall

    val dp72: Float = DimensionUtil.dp(72f)

    val onSurfacePip: ThemeColors.Role = ThemeColors.Role.OnSurface

}
