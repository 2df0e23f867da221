/*
 * Holds fixed theme tokens: ColorKey and ShapeKey choices plus Float sizes taken from
 * Dimensions.dp, all set once when the object is first accessed. Many fields carry the same key or
 * size under different names, so callers pick a token by field rather than by its value. Nothing
 * here changes after initialization, and no field is built from another.
 */
package app

object ComponentTokens {
    val surface: ColorKey =
        ColorKey.Surface

    /**
     * onSurfaceA, onSurfaceB, onSurfaceC and onSurfaceD each point at ColorKey.OnSurface; they are
     * separate fields, so retargeting one leaves the others on OnSurface.
     */
    val onSurfaceA: ColorKey =
        ColorKey.OnSurface

    val onSurfaceB: ColorKey =
        ColorKey.OnSurface

    val onSurfaceC: ColorKey =
        ColorKey.OnSurface

    val surfaceVariantA: ColorKey =
        ColorKey.SurfaceVariant

    val surfaceVariantB: ColorKey =
        ColorKey.SurfaceVariant

    val onSurfaceD: ColorKey =
        ColorKey.OnSurface

    /**
     * cornerShape and cornerFullB both give ShapeKey.CornerFull as separate public fields, so
     * editing one does not move the other.
     */
    val cornerShape: ShapeKey =
        ShapeKey.CornerFull

    private val size28A: Float =
        Dimensions.dp(28.0f)

    /**
     * size28 and the private size28A each call Dimensions.dp with 28.0f on their own, so changing
     * one number does not carry over to the other.
     */
    val size28: Float =
        Dimensions.dp(28.0f)

    private val primaryContainerA: ColorKey =
        ColorKey.PrimaryContainer

    private val onPrimaryContainerA: ColorKey =
        ColorKey.OnPrimaryContainer

    private val primaryA: ColorKey =
        ColorKey.Primary

    val onPrimary: ColorKey =
        ColorKey.OnPrimary

    private val size24A: Float =
        Dimensions.dp(24.0f)

    val size24: Float =
        Dimensions.dp(24.0f)

    private val primaryContainerB: ColorKey =
        ColorKey.PrimaryContainer

    private val onPrimaryContainerB: ColorKey =
        ColorKey.OnPrimaryContainer

    private val primaryB: ColorKey =
        ColorKey.Primary

    val onPrimaryContainer: ColorKey =
        ColorKey.OnPrimaryContainer

    private val size16A: Float =
        Dimensions.dp(16.0f)

    private val primaryContainerC: ColorKey =
        ColorKey.PrimaryContainer

    private val onPrimaryContainerC: ColorKey =
        ColorKey.OnPrimaryContainer

    private val primaryC: ColorKey =
        ColorKey.Primary

    val primary: ColorKey =
        ColorKey.Primary

    private val cornerFullA: ShapeKey =
        ShapeKey.CornerFull

    /**
     * Public sizes pass 40, 32, 2, 52, 28, 24 and 16 to Dimensions.dp; each Float holds whatever
     * that call returns at first access.
     */
    val size40: Float =
        Dimensions.dp(40.0f)

    val size32: Float =
        Dimensions.dp(32.0f)

    val size2: Float =
        Dimensions.dp(2.0f)

    val cornerFullB: ShapeKey =
        ShapeKey.CornerFull

    val size52: Float =
        Dimensions.dp(52.0f)

    private val onSurfaceVariantA: ColorKey =
        ColorKey.OnSurfaceVariant

    private val surfaceVariantE: ColorKey =
        ColorKey.SurfaceVariant

    private val surfaceVariantF: ColorKey =
        ColorKey.SurfaceVariant

    /**
     * outline and outlineB both resolve to ColorKey.Outline.
     */
    val outline: ColorKey =
        ColorKey.Outline

    val outlineB: ColorKey =
        ColorKey.Outline

    private val size16B: Float =
        Dimensions.dp(16.0f)

    val size16: Float =
        Dimensions.dp(16.0f)

    private val onSurfaceVariantB: ColorKey =
        ColorKey.OnSurfaceVariant

    private val surfaceVariantG: ColorKey =
        ColorKey.SurfaceVariant

    private val surfaceVariantH: ColorKey =
        ColorKey.SurfaceVariant

    private val outlineC: ColorKey =
        ColorKey.Outline

    val surfaceVariantC: ColorKey =
        ColorKey.SurfaceVariant

    private val size16C: Float =
        Dimensions.dp(16.0f)

    private val onSurfaceVariantC: ColorKey =
        ColorKey.OnSurfaceVariant

    private val surfaceVariantI: ColorKey =
        ColorKey.SurfaceVariant

    private val surfaceVariantJ: ColorKey =
        ColorKey.SurfaceVariant

    private val outlineD: ColorKey =
        ColorKey.Outline

    val surfaceVariantD: ColorKey =
        ColorKey.SurfaceVariant

    private val outlineE: ColorKey =
        ColorKey.Outline

    private val size24B: Float =
        Dimensions.dp(24.0f)

    private val size24C: Float =
        Dimensions.dp(24.0f)
}
