/*
 * Gathers color helpers for an Android app: turning color text into ARGB ints, formatting ints as
 * hex, channel arithmetic, picking colors from fixed tables, styling SpannableStringBuilder text,
 * setting up Paint objects, and reading or recoloring Bitmap pixels. Colors travel as packed ARGB
 * Ints. red, green, blue and alpha pull out the channels, and most other methods rebuild their
 * results through Color.argb or Color.rgb. Shared state is small: a lazily built name table that
 * parseColor uses as its last fallback, one Paint handed out by filterPaint, and a pixel buffer
 * that withPixels reuses under the object's lock for allTransparent and singleColor. parseColor
 * and paletteColor log a warning through Logger4 only when the default log category admits WARN,
 * then return a fallback color.
 */
package o

import app.TextChecks

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.graphics.drawable.toBitmap
import app.Logger4

/**
 * A singleton, so pixelCache, bitmapPaint and the name table are shared by every caller in the
 * process.
 */
object ColorUtils {

    // Reused pixel buffer, guarded by the object's monitor
    private var pixelCache: IntArray? = null
    /**
     * Built on the first call to namedColors, not at object load, so parseColor pays for it only
     * when both platform parses fail. Some names map to the same int, for example Aqua and Cyan,
     * and so do Fuchsia and Magenta.
     */
    private val colorNames: CaseInsensitiveMap<Int> by lazy {
        val map = CaseInsensitiveMap<Int>()
        map["AliceBlue"] = -984833
        map["AntiqueWhite"] = -332841
        map["Aqua"] = -16711681
        map["AquaMarine"] = -8388652
        map["Azure"] = -983041
        map["Beige"] = -657956
        map["Bisque"] = -6972
        map["Black"] = -16777216
        map["BlanchedAlmond"] = -5171
        map["Blue"] = -16776961
        map["BlueViolet"] = -7722014
        map["Brown"] = -5952982
        map["BurlyWood"] = -2180985
        map["CadetBlue"] = -10510688
        map["Chartreuse"] = -8388864
        map["Chocolate"] = -2987746
        map["Coral"] = -32944
        map["CornflowerBlue"] = -10185235
        map["Cornsilk"] = -1828
        map["Crimson"] = -2354116
        map["Cyan"] = -16711681
        map["DarkBlue"] = -16777077
        map["DarkCyan"] = -16741493
        map["DarkGoldenRod"] = -4684277
        map["DarkGray"] = -5658199
        map["DarkGreen"] = -16751616
        map["DarkKhaki"] = -4343957
        map["DarkMagenta"] = -7667573
        map["DarkOliveGreen"] = -11179217
        map["DarkOrange"] = -29696
        map["DarkOrchid"] = -6737204
        map["DarkRed"] = -7667712
        map["DarkSalmon"] = -1468806
        map["DarkSeaGreen"] = -7357297
        map["DarkSlateBlue"] = -12042869
        map["DarkSlateGray"] = -13676721
        map["DarkTurquoise"] = -16724271
        map["DarkViolet"] = -7077677
        map["DeepPink"] = -60269
        map["DeepSkyBlue"] = -16728065
        map["DimGray"] = -9868951
        map["DodgerBlue"] = -14774017
        map["FireBrick"] = -5103070
        map["FloralWhite"] = -1296
        map["ForestGreen"] = -14513374
        map["Fuchsia"] = -65281
        map["Gainsboro"] = -2302756
        map["GhostWhite"] = -460545
        map["Gold"] = -10496
        map["GoldenRod"] = -2448096
        map["Gray"] = -8355712
        map["Green"] = -16744448
        map["GreenYellow"] = -5374161
        map["HoneyDew"] = -983056
        map["HotPink"] = -38476
        map["IndianRed"] = -3318692
        map["Indigo"] = -11861886
        map["Ivory"] = -16
        map["Khaki"] = -989556
        map["Lavender"] = -1644806
        map["LavenderBlush"] = -3851
        map["LawnGreen"] = -8586240
        map["LemonChiffon"] = -1331
        map["LightBlue"] = -5383962
        map["LightCoral"] = -1015680
        map["LightCyan"] = -2031617
        map["LightGoldenRodYellow"] = -329006
        map["LightGreen"] = -7278960
        map["LightGrey"] = -2894893
        map["LightPink"] = -18751
        map["LightSalmon"] = -24454
        map["LightSeaGreen"] = -14634326
        map["LightSkyBlue"] = -7876870
        map["LightSlateBlue"] = -8097537
        map["LightSlateGray"] = -8943463
        map["LightSteelBlue"] = -5192482
        map["LightYellow"] = -32
        map["Lime"] = -16711936
        map["LimeGreen"] = -13447886
        map["Linen"] = -331546
        map["Magenta"] = -65281
        map["Maroon"] = -8388608
        map["MediumAquaMarine"] = -10039894
        map["MediumBlue"] = -16777011
        map["MediumOrchid"] = -4565549
        map["MediumPurple"] = -7114536
        map["MediumSeaGreen"] = -12799119
        map["MediumSlateBlue"] = -8689426
        map["MediumSpringGreen"] = -16713062
        map["MediumTurquoise"] = -12004916
        map["MediumVioletRed"] = -3730043
        map["MidnightBlue"] = -15132304
        map["MintCream"] = -655366
        map["MistyRose"] = -6943
        map["Moccasin"] = -6987
        map["NavajoWhite"] = -8531
        map["Navy"] = -16777088
        map["OldLace"] = -133658
        map["Olive"] = -8355840
        map["OliveDrab"] = -9728477
        map["Orange"] = -23296
        map["OrangeRed"] = -47872
        map["Orchid"] = -2461482
        map["PaleGoldenRod"] = -1120086
        map["PaleGreen"] = -6751336
        map["PaleTurquoise"] = -5247250
        map["PaleVioletRed"] = -2592621
        map["PapayaWhip"] = -4139
        map["PeachPuff"] = -9543
        map["Peru"] = -3308225
        map["Pink"] = -16181
        map["Plum"] = -2252579
        map["PowderBlue"] = -5185306
        map["Purple"] = -8388480
        map["Red"] = -65536
        map["RosyBrown"] = -4419697
        map["RoyalBlue"] = -12490271
        map["SaddleBrown"] = -7650029
        map["Salmon"] = -360334
        map["SandyBrown"] = -744352
        map["SeaGreen"] = -13726889
        map["SeaShell"] = -2578
        map["Sienna"] = -6270419
        map["Silver"] = -4144960
        map["SkyBlue"] = -7876885
        map["SlateBlue"] = -9807155
        map["SlateGray"] = -9404272
        map["Snow"] = -1286
        map["SpringGreen"] = -16711809
        map["SteelBlue"] = -12156236
        map["Tan"] = -2968436
        map["Teal"] = -16744320
        map["Thistle"] = -2572328
        map["Tomato"] = -40121
        map["Turquoise"] = -12525360
        map["Violet"] = -1146130
        map["VioletRed"] = -3137392
        map["Wheat"] = -663885
        map["White"] = -1
        map["WhiteSmoke"] = -657931
        map["Yellow"] = -256
        map["YellowGreen"] = -6632142
        map["DarkYellow"] = -4868064
        map
    }
    private val BASIC_COLORS = intArrayOf(-16776961, -16711936, -16711681, -65281, -65536, -256, -16777216, -1, -12303292, -7829368, -3355444)
    /**
     * Returned as is by extraColors.
     */
    private val EXTRA_COLORS = intArrayOf(-16777216, -1, -16777001, -16776961, -2686976, -65536, -2686761, -65281, -16722176, -16711936, -16721961, -16711681, -2631936, -256, -2631721)
    /**
     * Indexed by paletteColor and randomColor, and paletteSize reports its length.
     */
    private val PALETTE = intArrayOf(-7028820, -10775919, -12883847, -14267010, -14733225, -14014403, -12946519, -15255943, -14920064, -13877643, -7551557, -8868414, -12621699, -14726303, -10516287, -14395217, -5781781, -10182486, -11566651, -4470363, -4401008, -6897819, -9860281, -11839703, -11502278, -9801679, -11972038, -12696016, -12555736, -13413573, -14334926, -12416156, -11578815, -12282786, -12096948, -7354733, -7891366, -9917577, -11506862, -8482962, -9736358, -10527669, -11579080, -70652, -67229, -67222, -6393031, -11777476, -8688817, -201322, -135046, -141050, -210936, -604048, -2380720, -2836099, -137466, -724803, -661599, -67905, -70744, -4480118, -1122395, -1781869, -5068920, -9153489, -10730962, -5739479, -5729929, -8103091, -11121849, -5876927, -8175061, -8960976, -806261, -10010566, -9880769, -10407111, -270634, -1531486, -4354218, -8832718, -7513279, -10925762, -2280416, -3924958, -3006933, -7661006, -12117215, -6804137, -1080290, -2280156, -287738, -1813213, -899050, -6248022, -4276040, -8748149, -5919336, -6640993, -9735049, -12432301, -9473436, -11379883, -10520958, -7431268, -9669769, -10062493, -11116188, -14144721, -11644075, -5654599, -9998474, -8678493, -7827059, -7300462, -4795444, -9549195, 268212876)
    /**
     * Holds 20 entries, which shuffledAccents reads by fixed index and accentColors returns
     * directly.
     */
    private val ACCENT_COLORS = intArrayOf(-19712, -8372619, -38912, -5849641, -4128736, -3235230, -8294298, -16745164, -625010, -16755830, -34212, -11323526, -29184, -5035951, -735232, -8447987, -7099904, -10931435, -968173, -14472170)
    /**
     * Bitmap filtering smooths pixels when a bitmap is drawn scaled. The one instance is handed
     * out by filterPaint, so a change made by any caller is seen by all.
     */
    private val bitmapPaint = Paint().apply { isFilterBitmap = true }
    @JvmField
    val FILTER_SIZE = 8

    /**
     * Parsing tries three steps in order: the platform parser, then the same text with '#'
     * prefixed, then the name table with any leading '#' removed. For example, "ff0000" succeeds
     * as "#ff0000", and "AliceBlue" fails both parses and is found by name. Anything else logs a
     * warning and returns defaultColor. Text rejected by TextChecks.isValid returns defaultColor without logging.
     */
    fun parseColor(text: String, defaultColor: Int = 0xff000000.toInt()): Int {
        // Rejected text never reaches the parser or the logger.
        if (!TextChecks.isValid(text)) return defaultColor
        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few built-in names, and throws
            // IllegalArgumentException for anything else, which the catch below absorbs.
            return Color.parseColor(text)
        } catch (ex: Exception) {
            var color = text
            // Text that already starts with '#' skips the second parse, because prefixing it would
            // give "##...".
            if (!text.startsWith("#")) {
                color = "#$text"
                try {
                    return Color.parseColor(color)
                } catch (exx: Exception) {
                    // falls through to the named color lookup
                }
            }
            try {
                // Kept inside its own try so that a failure while building or reading the table
                // still ends in the logged default.
                val names = namedColors()
                // color carries the '#' added above, or the caller's own, so it is stripped here:
                // both "Gold" and "#Gold" look up "Gold".
                val key = if (color.startsWith("#")) color.substring(1) else color
                val named = names[key]
                if (named != null) return named
            } catch (exx: Exception) {
                // falls through to the default
            }
            val logger = LogCategory.default
            // The level check comes before formatting, so the message string is only built when a
            // warning will be written.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "parseColor($text, $defaultColor), unable to parse color, using 'default'")
            }
            return defaultColor
        }
    }

    /**
     * Always gives eight digits with alpha first, for example 0xFF336699 becomes "#FF336699", or
     * "FF336699" without the hash.
     */
    fun toHex(color: Int, withHash: Boolean = true): String {
        val hex = hexDigits(color)
        return if (withHash) "#$hex" else hex
    }

    /**
     * substring(2) drops the two alpha digits, so 0x80336699 gives "#336699" or "336699".
     */
    fun hexWithoutAlpha(color: Int, withHash: Boolean): String {
        return if (withHash) "#${toHex(color, false).substring(2)}" else toHex(color, false).substring(2)
    }

    /**
     * Sets alpha to 220 out of 255 and keeps the RGB channels.
     */
    fun withAlpha220(color: Int) = withAlpha(color, 220)

    // Eight uppercase hex digits, most significant first
    private fun hexDigits(color: Int): String {
        // Filled from the right, one nibble per step. The arithmetic shift brings in sign bits,
        // but only the low nibble is read in each of the eight steps, so negative colors format
        // correctly.
        val chunk = CharArray(8)
        var v = color
        for (i in 0 until 8) {
            chunk[7 - i] = hexChar(v)
            v = v shr 4
        }
        return String(chunk)
    }

    private fun hexChar(digit: Int): Char {
        val n = digit and 15
        // Values 10 to 15 become uppercase letters, for example 11 gives 'B'.
        return if (n < 10) ('0' + n) else ('A' + n - 10)
    }

    /**
     * Reading colorNames here is what triggers the lazy build.
     */
    private fun namedColors() = colorNames

    /**
     * Returns the backing array, not a copy, so a caller writing into it changes what later calls
     * see. accentColors behaves the same way.
     */
    fun extraColors() = EXTRA_COLORS

    fun accentColors() = ACCENT_COLORS

    /**
     * Math.random is in [0, 1), so the truncated index runs from 0 to size - 1 and never takes
     * paletteColor's fallback branch.
     */
    fun randomColor() = paletteColor((Math.random() * PALETTE.size).toInt())

    fun paletteSize() = PALETTE.size

    /**
     * A fixed reordering that uses each of the 20 indices exactly once. A new array is built on
     * every call, so callers may change it freely.
     */
    fun shuffledAccents(): IntArray {
        val ac = ACCENT_COLORS
        return intArrayOf(ac[17], ac[15], ac[13], ac[4], ac[18], ac[12], ac[2], ac[10], ac[8], ac[0], ac[14], ac[5], ac[16], ac[7], ac[19], ac[3], ac[9], ac[11], ac[1], ac[6])
    }

    /**
     * Negative indices and indices at or above the size both log a warning and return PALETTE[0]
     * instead of throwing.
     */
    fun paletteColor(i: Int): Int {
        return if (i in 0 until paletteSize()) PALETTE[i]
        else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getColorBs381($i), required index out of " + "range [0;${paletteSize()}]")
            }
            PALETTE[0]
        }
    }

    /**
     * Alpha is kept and each channel is mirrored, so 0xFF102030 becomes 0xFFEFDFCF.
     */
    fun invert(color: Int): Int {
        return Color.argb(alpha(color), 255 - red(color), 255 - green(color), 255 - blue(color))
    }

    /**
     * Forces alpha to 255 and leaves the RGB channels unchanged.
     */
    fun opaque(color: Int) = withAlpha(color, 255)

    fun withAlpha(color: Int, alpha: Int): Int {
        return Color.argb(alpha, red(color), green(color), blue(color))
    }

    // Samples every third pixel in both directions, skipping mostly transparent ones
    fun averageColor(bitmap: Bitmap?, ignoreGrayscale: Boolean = true): Int {
        // Null or empty input gives opaque black. This differs from the opaque white returned
        // below when no sampled pixel qualifies.
        if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) return 0xff000000.toInt()
        val w = bitmap.width
        val h = bitmap.height
        // The sums are Longs so that large bitmaps cannot overflow while adding channel values.
        var n = 0L; var rS = 0L; var gS = 0L; var bS = 0L
        // With step 3 a 10x10 bitmap is sampled at x and y in {0, 3, 6, 9}, which is 16 pixels.
        for (x in 0 until w step 3) for (y in 0 until h step 3) {
            val p = bitmap.getPixel(x, y)
            // Pixels with alpha below 50 are left out of both the count and the sums.
            if (alpha(p) < 50) continue
            val r = red(p); val g = green(p); val b = blue(p)
            // With ignoreGrayscale, a pixel such as (100, 110, 90) counts as gray and is skipped.
            // Only red is compared with the other two, so green and blue may differ by up to 20.
            if (!(ignoreGrayscale && isNear(r, g, b))) { n++; rS += r; gS += g; bS += b }
        }
        // Integer division truncates each mean. Color.rgb makes the result fully opaque, whatever
        // the alpha of the sampled pixels.
        return if (n == 0L) 0xffffffff.toInt() else Color.rgb((rS / n).toInt(), (gS / n).toInt(), (bS / n).toInt())
    }

    // True when red lies within 10 of green and of blue
    private fun isNear(a: Int, b: Int, c: Int) = (a - b <= 10 && a - b >= -10) && (a - c <= 10 && a - c >= -10)

    /**
     * Picks a theme color meant to read on top of the given color: textPrimary on light colors and
     * onPrimary on dark ones.
     */
    fun contrastColor(color: Int) = if (isLight(color)) ThemeColors.current.textPrimary else ThemeColors.current.onPrimary

    fun isLight(color: Int): Boolean {
        // The weighted sum runs from 0 to 255. Read as a color, it sits only in the blue channel,
        // so brightness returns sum / 255 and the test reduces to sum > 186. Yellow (255, 255, 0)
        // gives 225 and counts as light, while pure red gives 76 and counts as dark.
        return brightness((red(color) * 0.299 + green(color) * 0.587 + blue(color) * 0.114).toInt()) * 255.0 > 186.0
    }

    /**
     * The HSV value is the largest of the three channels divided by 255, so the result lies
     * between 0 and 1.
     */
    private fun brightness(color: Int): Float {
        val hsv = FloatArray(3)
        Color.RGBToHSV(red(color), green(color), blue(color), hsv)
        return hsv[2]
    }

    fun brighten(color: Int): Int {
        // Doubles each RGB channel with a cap at 255 and keeps alpha, so (100, 150, 200) becomes
        // (200, 255, 255).
        return Color.argb(alpha(color), Math.min(255, red(color) shl 1), Math.min(255, green(color) shl 1), Math.min(255, blue(color) shl 1))
    }

    fun adjustChannels(color: Int): Int {
        // Halves red and doubles green and blue with a cap at 255, so (100, 60, 200) becomes (50,
        // 120, 255). Alpha is kept.
        return Color.argb(alpha(color), red(color) / 2, Math.min(255, green(color) shl 1), Math.min(255, blue(color) shl 1))
    }

    /**
     * Forwards only style and color, so appendTextImpl's defaults apply to scaling, alignment and
     * link handling.
     */
    fun appendSpanned(spannableBuilder: SpannableStringBuilder, htmlText: CharSequence, textStyle: Int, textColor: Int) {
        spannableBuilder.appendTextImpl(htmlText, textStyle = textStyle, textColor = textColor)
    }

    /**
     * Passes every option through to appendTextImpl on the caller's builder, which is changed in
     * place.
     */
    fun appendText(spannableBuilder: SpannableStringBuilder, htmlText: CharSequence, imageSizeScaleFactor: Float = 1f, textStyle: Int = 0, textColor: Int = 0, centeredAlignment: Boolean = false, useLinkMovementMethod: Boolean = false) {
        spannableBuilder.appendTextImpl(htmlText, imageSizeScaleFactor, textStyle = textStyle, textColor = textColor, centeredAlignment = centeredAlignment, useLinkMovementMethod = useLinkMovementMethod)
    }

    fun formatBold(text: String, color: Int): String {
        // The color is written with its alpha digits, as "#AARRGGBB". text is inserted into the
        // markup as it is.
        return String.format("<font color=\"%s\"><b>%s</b></font>", toHex(color, true), text)
    }

    /**
     * Works on a fresh builder, so the input sequence is not changed.
     */
    fun styledText(text: CharSequence, textStyle: Int, textColor: Int): CharSequence {
        return SpannableStringBuilder().appendTextImpl(text, textStyle = textStyle, textColor = textColor)
    }

    /**
     * Applies style 1 and the theme's accent color through the styleText extension.
     */
    fun highlightText(text: CharSequence) = text.styleText(textStyle = 1, textColor = ThemeColors.accentColor())

    fun appendSpan(spannableBuilder: SpannableStringBuilder, what: CharacterStyle, text: String) {
        // The span starts at the old length, so it covers only the text just appended.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing when text is later inserted at either
        // edge.
        val from = spannableBuilder.length
        spannableBuilder.append(text)
        spannableBuilder.setSpan(what, from, spannableBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun accentBold(spannableBuilder: SpannableStringBuilder, start: Int, textLength: Int) {
        // Both spans cover the same range. start + textLength must not pass the builder's length,
        // or setSpan throws.
        spannableBuilder.setSpan(ForegroundColorSpan(ThemeColors.accentColor()), start, start + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableBuilder.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, start + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun appendIcon(spannableStringBuilder: SpannableStringBuilder, drawable: Int, verticalAlignment: Int = 0) {
        // The drawable id is resolved through CompositeUnion and sized to ImageSize.DEFAULT before
        // it is wrapped.
        val iconDrawable = DrawableResizer.applyScanner(CompositeUnion.create(drawable).drawable(), ImageSize.DEFAULT)
        // The ImageSpan sits on a single space, so that space is drawn as the icon. Alignment 0 is
        // ImageSpan's ALIGN_BOTTOM.
        appendSpan(spannableStringBuilder, android.text.style.ImageSpan(iconDrawable, verticalAlignment), " ")
    }

    fun bitmapWithText(bitmap: Bitmap, text: CharSequence): CharSequence {
        // The result is the bitmap as an image span, then a space, then the text.
        return SpannableStringBuilder().apply { appendIcon(toDrawable(bitmap, ImageSize.DEFAULT), verticalAlignment = 0); append(" ").append(text) }
    }

    /**
     * The fill paint's style is left unchanged, so a new Paint fills. Only the stroke paint gets a
     * 2 dp outline width, and both paints use the bold default typeface.
     */
    fun setupPaints(fillPaint: Paint, strokePaint: Paint, fillColor: Int, strokeColor: Int) {
        fillPaint.isAntiAlias = true
        fillPaint.color = fillColor
        fillPaint.typeface = android.graphics.Typeface.DEFAULT_BOLD
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = strokeColor
        strokePaint.strokeWidth = DisplayUnits.dp(2f)
        strokePaint.typeface = android.graphics.Typeface.DEFAULT_BOLD
    }

    /**
     * Both paints stroke, and strokePaint is 2 dp wider. If strokePaint is drawn first and
     * fillPaint over it, a 1 dp edge of strokeColor shows on each side of the line.
     */
    fun strokePaints(fillPaint: Paint, strokePaint: Paint, fillColor: Int, strokeColor: Int, strokeWidth: Float = DisplayUnits.dp(2f)) {
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.STROKE
        fillPaint.color = fillColor
        fillPaint.strokeWidth = strokeWidth
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = strokeColor
        strokePaint.strokeWidth = strokeWidth + DisplayUnits.dp(2f)
    }

    fun recolorPixels(bitmap: Bitmap, color: Int, preserveAlpha: Boolean = true, skipColors: IntArray? = null): Bitmap {
        // Writes into a new ARGB_8888 bitmap, so the source bitmap is never changed.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val pixelArray = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixelArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixelArray.indices) {
            val current = pixelArray[i]
            // Pixels found in skipColors keep their original value. The contains check scans the
            // whole array for each pixel.
            if (skipColors != null && skipColors.contains(current)) continue
            // Every other pixel takes the RGB of color. With preserveAlpha, 0x80112233 recolored
            // with opaque red becomes 0x80FF0000, and without it the pixel takes red's alpha.
            pixelArray[i] = Color.argb(if (preserveAlpha) alpha(current) else alpha(color), red(color), green(color), blue(color))
        }
        result.setPixels(pixelArray, 0, result.width, 0, 0, result.width, result.height)
        return result
    }

    /**
     * Returns the shared instance, not a copy.
     */
    fun filterPaint() = bitmapPaint

    /**
     * The lock on the object makes sure only one caller at a time fills and reads the shared
     * buffer. The buffer must not be kept after block returns, because the next call overwrites
     * it.
     */
    private fun Bitmap.withPixels(block: IntArray.() -> Boolean): Boolean = synchronized(this@ColorUtils) {
        val size = width * height
        // The cached buffer is reused only when its size matches exactly. Otherwise a new one is
        // allocated and replaces the cache.
        val buf = pixelCache?.takeIf { it.size == size } ?: IntArray(size).also { pixelCache = it }
        getPixels(buf, 0, width, 0, 0, width, height)
        buf.block()
    }

    /**
     * ushr 24 isolates alpha, so this is true only when every pixel has alpha 0.
     */
    fun Bitmap.allTransparent() = withPixels { all { (it ushr 24) == 0 } }

    // Returns the color when the bitmap holds one color or two nearly identical ones, else Int.MIN_VALUE
    fun Bitmap.singleColor(): Int {
        // Stays at Int.MIN_VALUE unless one of the two accepted cases sets it.
        var outputColor = Int.MIN_VALUE
        val result = withPixels {
            // mutableSetOf keeps insertion order, so elementAt(0) is the first distinct pixel met
            // in row order.
            val colors = mutableSetOf<Int>()
            var canContinue = false
            for (pixel in this) {
                colors.add(pixel)
                // Scanning stops at the third distinct color, because three colors already rule
                // out a match.
                if (colors.size >= 3) break
            }
            val x = colors.size
            if (x == 1) {
                outputColor = colors.elementAt(0)
                canContinue = true
            } else if (x == 2) {
                val c1 = colors.elementAt(0)
                val c2 = colors.elementAt(1)
                outputColor = c1
                // The squared RGB distance ignores alpha, so two pixels that differ only in alpha
                // have distance 0 and are accepted.
                val rgbDist = Math.pow((red(c1) - red(c2)).toDouble(), 2.0) + Math.pow((green(c1) - green(c2)).toDouble(), 2.0) + Math.pow((blue(c1) - blue(c2)).toDouble(), 2.0)
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getImageSingleColor(), comparing ${toHex(c1)} and ${toHex(c2)}, rgbDist: $rgbDist")
                }
                // Accepts a distance of at most 2: (10, 10, 10) against (11, 11, 10) gives 2 and
                // passes, while against (12, 10, 10) it gives 4 and fails.
                canContinue = rgbDist <= 2.0
            }
            canContinue
        }
        // The first color seen is returned, even when two nearly equal colors were found.
        return if (result) outputColor else Int.MIN_VALUE
    }

    /**
     * The second argument is passed on as renderIcon's fill color.
     */
    fun iconBitmap(atomType: Int, size: Int = ThemeColors.defaultColor()): Bitmap {
        val icon = CompositeUnion.create(atomType)
        return renderIcon(icon, size)
    }

    // Draws a colored triangle in the top-right half and the icon in its upper-right quarter
    fun renderIcon(imageAsset: CompositeUnion, drawableColor: Int): android.graphics.Bitmap {
        // The canvas is a square whose side is offset pixels, and half of offset marks its middle.
        val offset = DisplayUnits.dp(48f).toInt()
        val iconBitmap = android.graphics.Bitmap.createBitmap(offset, offset, android.graphics.Bitmap.Config.ARGB_8888)
        val drawingCanvas = android.graphics.Canvas(iconBitmap)
        // A Path starts at the origin, so the three lines trace (0, 0), (offset, 0), (offset,
        // offset) and back to (0, 0).
        val bubblePath = android.graphics.Path().apply {
            lineTo(offset.toFloat(), 0f)
            lineTo(offset.toFloat(), offset.toFloat())
            lineTo(0f, 0f)
        }
        val bubblePaint = android.graphics.Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = drawableColor
        }
        drawingCanvas.drawPath(bubblePath, bubblePaint)
        val drawable = imageAsset.iconFor(ImageSize.DEFAULT).toBitmap()
        val padding = DisplayUnits.dp(2f).toInt()
        // Source pixels are scaled into the target rectangle. For offset 96 and padding 4, the
        // target is (52, 4) to (92, 44), a 40-pixel square.
        drawingCanvas.drawBitmap(drawable, android.graphics.Rect(0, 0, drawable.width, drawable.height), android.graphics.Rect(padding + offset / 2, padding, offset - padding, offset / 2 - padding), null)
        return iconBitmap
    }

    /**
     * The mask after the shift keeps only the low byte, so the result is always between 0 and 255.
     * green and red work the same way.
     */
    fun blue(color: Int) = (color shr 0) and 255

    /**
     * Uses strokePaints' default width of 2 dp.
     */
    fun applyStrokePaints(fillPaint: Paint, strokePaint: Paint, fillColor: Int, strokeColor: Int) {
        strokePaints(fillPaint, strokePaint, fillColor, strokeColor)
    }

    /**
     * Uses appendIcon's default vertical alignment of 0.
     */
    fun appendIconOnly(spannableStringBuilder: SpannableStringBuilder, drawable: Int) {
        appendIcon(spannableStringBuilder, drawable)
    }

    fun green(color: Int) = (color shr 8) and 255

    fun red(color: Int) = (color shr 16) and 255

    /**
     * The arguments are passed by position into appendText's scale, style and color. Centered
     * alignment and link movement keep their false defaults.
     */
    fun appendScaledText(spannableBuilder: SpannableStringBuilder, htmlText: CharSequence, imageSizeScaleFactor: Float, textStyle: Int, textColor: Int) {
        appendText(spannableBuilder, htmlText, imageSizeScaleFactor, textStyle, textColor)
    }

    /**
     * The unsigned shift needs no mask, so 0x80FF0000 gives 128 rather than a negative value.
     */
    fun alpha(color: Int) = color ushr 24

}
