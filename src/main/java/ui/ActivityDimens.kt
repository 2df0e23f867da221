/*
 * Holds the typography tokens for five text style groups: paragraph, hero, heading, caption and
 * subheading. Each group has large, medium and small variants, and each variant has five values:
 * typeface family, line height, font size, letter spacing and weight. That makes 75 read-only
 * values. Sizes are stored as packed Long values built by TextSizeUnits, using fromDouble or
 * fromInt. Families and weights come from Typefaces. Every value is computed once, when the object
 * is initialised.
 */
package ui

public object ActivityDimens {
    /**
     * Paragraph variants all use the text family and regular weight. Line heights 24, 20 and 16
     * sit 8, 6 and 4 above font sizes 16, 14 and 12.
     */
    public val paragraphLargeFamily: TypefaceFamily = Typefaces.textFamily

    /**
     * Line heights and spacings go through fromDouble and font sizes through fromInt, but both
     * produce the same packed Long type.
     */
    public val paragraphLargeLineHeight: Long = TextSizeUnits.fromDouble(24.0)

    public val paragraphLargeFontSize: Long = TextSizeUnits.fromInt(16)

    public val paragraphLargeLetterSpacing: Long = TextSizeUnits.fromDouble(0.5)

    public val paragraphLargeWeight: TypefaceWeight = Typefaces.regularWeight

    public val paragraphMediumFamily: TypefaceFamily = Typefaces.textFamily

    public val paragraphMediumLineHeight: Long = TextSizeUnits.fromDouble(20.0)

    public val paragraphMediumFontSize: Long = TextSizeUnits.fromInt(14)

    public val paragraphMediumLetterSpacing: Long = TextSizeUnits.fromDouble(0.2)

    public val paragraphMediumWeight: TypefaceWeight = Typefaces.regularWeight

    public val paragraphSmallFamily: TypefaceFamily = Typefaces.textFamily

    public val paragraphSmallLineHeight: Long = TextSizeUnits.fromDouble(16.0)

    public val paragraphSmallFontSize: Long = TextSizeUnits.fromInt(12)

    public val paragraphSmallLetterSpacing: Long = TextSizeUnits.fromDouble(0.4)

    public val paragraphSmallWeight: TypefaceWeight = Typefaces.regularWeight

    /**
     * Hero variants use the heading family. Line heights 64, 52 and 44 sit 7, 7 and 8 above font
     * sizes 57, 45 and 36.
     */
    public val heroLargeFamily: TypefaceFamily = Typefaces.headingFamily

    public val heroLargeLineHeight: Long = TextSizeUnits.fromDouble(64.0)

    public val heroLargeFontSize: Long = TextSizeUnits.fromInt(57)

    /**
     * This is the only negative letter spacing in the object. The packed 0.2 is split into its raw
     * type and value through TextSize, then repacked with the value's sign flipped, giving -0.2.
     */
    public val heroLargeLetterSpacing: Long = TextSizeUnits.fromDouble(0.2).let { spacing ->
        // Negates the spacing while keeping its unit
        TextSizeUnits.checkArithmetic(spacing)
        // checkArithmetic is applied to the packed spacing before its raw type and value are read
        // for repacking.
        TextSizeUnits.pack(TextSize.rawType(spacing), -TextSize.value(spacing))
    }

    public val heroLargeWeight: TypefaceWeight = Typefaces.regularWeight

    public val heroMediumFamily: TypefaceFamily = Typefaces.headingFamily

    public val heroMediumLineHeight: Long = TextSizeUnits.fromDouble(52.0)

    public val heroMediumFontSize: Long = TextSizeUnits.fromInt(45)

    public val heroMediumLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val heroMediumWeight: TypefaceWeight = Typefaces.regularWeight

    public val heroSmallFamily: TypefaceFamily = Typefaces.headingFamily

    public val heroSmallLineHeight: Long = TextSizeUnits.fromDouble(44.0)

    public val heroSmallFontSize: Long = TextSizeUnits.fromInt(36)

    public val heroSmallLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val heroSmallWeight: TypefaceWeight = Typefaces.regularWeight

    /**
     * Heading variants keep line height exactly 8 above font size: 40/32, 36/28 and 32/24, all
     * with zero spacing.
     */
    public val headingLargeFamily: TypefaceFamily = Typefaces.headingFamily

    public val headingLargeLineHeight: Long = TextSizeUnits.fromDouble(40.0)

    public val headingLargeFontSize: Long = TextSizeUnits.fromInt(32)

    public val headingLargeLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val headingLargeWeight: TypefaceWeight = Typefaces.regularWeight

    public val headingMediumFamily: TypefaceFamily = Typefaces.headingFamily

    public val headingMediumLineHeight: Long = TextSizeUnits.fromDouble(36.0)

    public val headingMediumFontSize: Long = TextSizeUnits.fromInt(28)

    public val headingMediumLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val headingMediumWeight: TypefaceWeight = Typefaces.regularWeight

    public val headingSmallFamily: TypefaceFamily = Typefaces.headingFamily

    public val headingSmallLineHeight: Long = TextSizeUnits.fromDouble(32.0)

    public val headingSmallFontSize: Long = TextSizeUnits.fromInt(24)

    public val headingSmallLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val headingSmallWeight: TypefaceWeight = Typefaces.regularWeight

    /**
     * Caption variants are the only group where every size uses the medium weight with the text
     * family.
     */
    public val captionLargeFamily: TypefaceFamily = Typefaces.textFamily

    public val captionLargeLineHeight: Long = TextSizeUnits.fromDouble(20.0)

    public val captionLargeFontSize: Long = TextSizeUnits.fromInt(14)

    public val captionLargeLetterSpacing: Long = TextSizeUnits.fromDouble(0.1)

    public val captionLargeWeight: TypefaceWeight = Typefaces.mediumWeight

    public val captionMediumFamily: TypefaceFamily = Typefaces.textFamily

    /**
     * Caption medium and small share line height 16 and spacing 0.5, and differ only in font size,
     * 12 against 11.
     */
    public val captionMediumLineHeight: Long = TextSizeUnits.fromDouble(16.0)

    public val captionMediumFontSize: Long = TextSizeUnits.fromInt(12)

    public val captionMediumLetterSpacing: Long = TextSizeUnits.fromDouble(0.5)

    public val captionMediumWeight: TypefaceWeight = Typefaces.mediumWeight

    public val captionSmallFamily: TypefaceFamily = Typefaces.textFamily

    public val captionSmallLineHeight: Long = TextSizeUnits.fromDouble(16.0)

    public val captionSmallFontSize: Long = TextSizeUnits.fromInt(11)

    public val captionSmallLetterSpacing: Long = TextSizeUnits.fromDouble(0.5)

    public val captionSmallWeight: TypefaceWeight = Typefaces.mediumWeight

    /**
     * Subheading large follows the heading group, with the heading family and regular weight.
     * Medium and small switch to the text family and medium weight.
     */
    public val subheadingLargeFamily: TypefaceFamily = Typefaces.headingFamily

    public val subheadingLargeLineHeight: Long = TextSizeUnits.fromDouble(28.0)

    public val subheadingLargeFontSize: Long = TextSizeUnits.fromInt(22)

    public val subheadingLargeLetterSpacing: Long = TextSizeUnits.fromDouble(0.0)

    public val subheadingLargeWeight: TypefaceWeight = Typefaces.regularWeight

    public val subheadingMediumFamily: TypefaceFamily = Typefaces.textFamily

    public val subheadingMediumLineHeight: Long = TextSizeUnits.fromDouble(24.0)

    public val subheadingMediumFontSize: Long = TextSizeUnits.fromInt(16)

    public val subheadingMediumLetterSpacing: Long = TextSizeUnits.fromDouble(0.2)

    public val subheadingMediumWeight: TypefaceWeight = Typefaces.mediumWeight

    /**
     * Subheading small repeats caption large value for value (text family, 20, 14, 0.1, medium
     * weight), but as separate fields, so editing one leaves the other unchanged.
     */
    public val subheadingSmallFamily: TypefaceFamily = Typefaces.textFamily

    public val subheadingSmallLineHeight: Long = TextSizeUnits.fromDouble(20.0)

    public val subheadingSmallFontSize: Long = TextSizeUnits.fromInt(14)

    public val subheadingSmallLetterSpacing: Long = TextSizeUnits.fromDouble(0.1)

    public val subheadingSmallWeight: TypefaceWeight = Typefaces.mediumWeight
}
