/*
 * Holds typography constants as one flat set of fields, five per style (family, line height, size,
 * letter spacing and weight), each built through FontTokens and TextUnits when the object is first
 * accessed. No field is derived from another, so changing a style means editing its five values
 * together.
 */
package common

/**
 * Text style values. Each style is described by its font family, line height, font size,
 * letter spacing and font weight.
 */
internal object TextStyleTokens {

    /**
     * The body text groups share the text family and regular weight and differ only in size and
     * line height: large is 16 on 24 (a 1.5 ratio), medium is 14 on 20 and small is 12 on 16.
     */
    val textLargeFont = FontTokens.textFamily()
    /**
     * Line heights and letter spacings go through fromDouble, while sizes go through fromInt, so a
     * fractional size would need the other factory.
     */
    val textLargeLineHeight = TextUnits.fromDouble(24.0)
    val textLargeSize = TextUnits.fromInt(16)
    val textLargeLetterSpacing = TextUnits.fromDouble(0.0)
    val textLargeWeight = FontTokens.regularWeight()

    val textMediumFont = FontTokens.textFamily()
    val textMediumLineHeight = TextUnits.fromDouble(20.0)
    val textMediumSize = TextUnits.fromInt(14)
    val textMediumLetterSpacing = TextUnits.fromDouble(0.0)
    val textMediumWeight = FontTokens.regularWeight()

    val textSmallFont = FontTokens.textFamily()
    val textSmallLineHeight = TextUnits.fromDouble(16.0)
    val textSmallSize = TextUnits.fromInt(12)
    val textSmallLetterSpacing = TextUnits.fromDouble(0.0)
    val textSmallWeight = FontTokens.regularWeight()

    /**
     * Headings 1 to 7 use the heading family with regular weight. Their sizes fall from 57 to 22,
     * and heading7, though placed after the captions, continues that sequence below heading6's 24.
     */
    val heading1Font = FontTokens.headingFamily()
    val heading1LineHeight = TextUnits.fromDouble(64.0)
    val heading1Size = TextUnits.fromInt(57)
    /**
     * This is the only negative letter spacing here, and it tightens the largest heading.
     */
    val heading1LetterSpacing = TextUnits.fromDouble(-0.2)
    val heading1Weight = FontTokens.regularWeight()

    val heading2Font = FontTokens.headingFamily()
    val heading2LineHeight = TextUnits.fromDouble(52.0)
    val heading2Size = TextUnits.fromInt(45)
    val heading2LetterSpacing = TextUnits.fromDouble(0.0)
    val heading2Weight = FontTokens.regularWeight()

    val heading3Font = FontTokens.headingFamily()
    val heading3LineHeight = TextUnits.fromDouble(44.0)
    val heading3Size = TextUnits.fromInt(36)
    val heading3LetterSpacing = TextUnits.fromDouble(0.0)
    val heading3Weight = FontTokens.regularWeight()

    val heading4Font = FontTokens.headingFamily()
    val heading4LineHeight = TextUnits.fromDouble(40.0)
    val heading4Size = TextUnits.fromInt(32)
    val heading4LetterSpacing = TextUnits.fromDouble(0.0)
    val heading4Weight = FontTokens.regularWeight()

    val heading5Font = FontTokens.headingFamily()
    val heading5LineHeight = TextUnits.fromDouble(36.0)
    val heading5Size = TextUnits.fromInt(28)
    val heading5LetterSpacing = TextUnits.fromDouble(0.0)
    val heading5Weight = FontTokens.regularWeight()

    val heading6Font = FontTokens.headingFamily()
    val heading6LineHeight = TextUnits.fromDouble(32.0)
    val heading6Size = TextUnits.fromInt(24)
    val heading6LetterSpacing = TextUnits.fromDouble(0.0)
    val heading6Weight = FontTokens.regularWeight()

    /**
     * The caption and subheading groups keep the text family but switch to emphasized weight and
     * add positive letter spacing of 0.1 to 0.5.
     */
    val captionLargeFont = FontTokens.textFamily()
    val captionLargeLineHeight = TextUnits.fromDouble(20.0)
    val captionLargeSize = TextUnits.fromInt(14)
    val captionLargeLetterSpacing = TextUnits.fromDouble(0.1)
    val captionLargeWeight = FontTokens.emphasizedWeight()

    val captionMediumFont = FontTokens.textFamily()
    val captionMediumLineHeight = TextUnits.fromDouble(16.0)
    val captionMediumSize = TextUnits.fromInt(12)
    val captionMediumLetterSpacing = TextUnits.fromDouble(0.5)
    val captionMediumWeight = FontTokens.emphasizedWeight()

    val captionSmallFont = FontTokens.textFamily()
    /**
     * This shares captionMedium's line height of 16 even though the size drops from 12 to 11, so
     * the smaller caption gets relatively more leading.
     */
    val captionSmallLineHeight = TextUnits.fromDouble(16.0)
    val captionSmallSize = TextUnits.fromInt(11)
    val captionSmallLetterSpacing = TextUnits.fromDouble(0.5)
    val captionSmallWeight = FontTokens.emphasizedWeight()

    val heading7Font = FontTokens.headingFamily()
    val heading7LineHeight = TextUnits.fromDouble(28.0)
    val heading7Size = TextUnits.fromInt(22)
    val heading7LetterSpacing = TextUnits.fromDouble(0.0)
    val heading7Weight = FontTokens.regularWeight()

    /**
     * This matches textLarge in size and line height (16 on 24), and only the weight and the 0.2
     * letter spacing set it apart.
     */
    val subheadingLargeFont = FontTokens.textFamily()
    val subheadingLargeLineHeight = TextUnits.fromDouble(24.0)
    val subheadingLargeSize = TextUnits.fromInt(16)
    val subheadingLargeLetterSpacing = TextUnits.fromDouble(0.2)
    val subheadingLargeWeight = FontTokens.emphasizedWeight()

    val subheadingSmallFont = FontTokens.textFamily()
    val subheadingSmallLineHeight = TextUnits.fromDouble(20.0)
    val subheadingSmallSize = TextUnits.fromInt(14)
    val subheadingSmallLetterSpacing = TextUnits.fromDouble(0.1)
    val subheadingSmallWeight = FontTokens.emphasizedWeight()
}
