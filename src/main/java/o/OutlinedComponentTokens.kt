/*
 * Holds fixed design tokens for an outlined component as read-only properties of a singleton:
 * color scheme keys, one shape key, typography keys and Dp measurements. Each value is set once
 * when the object is initialized and is never reassigned. Many properties repeat the same key,
 * such as OnSurface, OnSurfaceVariant or Error, so one property can be retargeted without touching
 * its namesakes. Public properties can be read from outside, while private ones can be read only
 * from inside this object.
 */
package o

/**
 * Color, shape, typography and size tokens of an outlined component.
 */
object OutlinedComponentTokens {
    /**
     * primaryColor2 and primaryColor3 further down repeat this key as separate properties, so all
     * three must be edited for them to stay equal.
     */
    val primaryColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary
    /**
     * At 56 this is the largest Dp value here, against 24, 2 and 1. Being private, it can be read
     * only inside the object.
     */
    private val largeSize: Dp = Dp(56.0f)
    /**
     * The only shape token, held as a ShapeKeyTokens key rather than a concrete shape.
     */
    val cornerShape: ShapeKeyTokens = ShapeKeyTokens.CornerExtraSmall
    val onSurfaceColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val onSurfaceColor2: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val onSurfaceColor3: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val onSurfaceColor4: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    /**
     * A 1 dp width. thinWidth2 and thinWidth3 hold the same value independently, and thickWidth
     * doubles it to 2 dp.
     */
    private val thinWidth: Dp = Dp(1.0f)
    val onSurfaceColor5: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val onSurfaceColor6: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val errorColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    /**
     * From here the private color keys mix OnSurface, Error, OnSurfaceVariant and
     * OnErrorContainer. OnErrorContainer appears only among private properties.
     */
    private val onSurfaceColor7: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    private val errorColor2: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    private val onSurfaceVariantColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val errorColor3: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    private val errorColor4: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    private val errorColor5: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    private val onSurfaceColor8: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    private val onErrorContainerColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnErrorContainer
    private val onSurfaceVariantColor2: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val onErrorContainerColor2: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnErrorContainer
    private val errorColor6: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    private val onErrorContainerColor3: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnErrorContainer
    /**
     * Public keys resume here. They differ from the private entries above with the same key only
     * in visibility, not in value.
     */
    val onSurfaceColor9: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val errorColor7: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    val onSurfaceVariantColor3: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val errorColor8: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    val errorColor9: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    val errorColor10: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Error
    val onSurfaceColor10: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    val primaryColor2: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary
    val onSurfaceVariantColor4: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val primaryColor3: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Primary
    private val thickWidth: Dp = Dp(2.0f)
    val onSurfaceVariantColor5: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val onSurfaceVariantColor6: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val onSurfaceColor11: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    private val onSurfaceColor12: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    private val onSurfaceVariantColor7: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val onSurfaceColor13: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    private val thinWidth2: Dp = Dp(1.0f)
    private val onSurfaceVariantColor8: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val onSurfaceVariantColor9: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val onSurfaceColor14: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurface
    /**
     * Typography is held as TypographyKeyTokens keys: two private BodyLarge entries and one
     * private BodySmall further down.
     */
    private val bodyLargeStyle: TypographyKeyTokens = TypographyKeyTokens.BodyLarge
    val onSurfaceVariantColor10: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val onSurfaceVariantColor11: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val onSurfaceVariantColor12: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    val onSurfaceVariantColor13: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val bodyLargeStyle2: TypographyKeyTokens = TypographyKeyTokens.BodyLarge
    val onSurfaceVariantColor14: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    /**
     * A 24 dp size, repeated as mediumSize2 at the end of the object; both are private.
     */
    private val mediumSize: Dp = Dp(24.0f)
    /**
     * The only Outline key in the object, public like the OnSurfaceVariant entries around it.
     */
    val outlineColor: ColorSchemeKeyTokens = ColorSchemeKeyTokens.Outline
    private val thinWidth3: Dp = Dp(1.0f)
    val onSurfaceVariantColor15: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val bodySmallStyle: TypographyKeyTokens = TypographyKeyTokens.BodySmall
    val onSurfaceVariantColor16: ColorSchemeKeyTokens = ColorSchemeKeyTokens.OnSurfaceVariant
    private val mediumSize2: Dp = Dp(24.0f)
}
