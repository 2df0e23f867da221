package o

import androidx.compose.ui.graphics.Color

/**
 * Fixed set of RGB colors.
 */
object ColorPalette {
    /**
     * All entries are built once, on first access to ColorPalette, since object initializers run
     * then; private entries are visible only inside this object.
     */
    private val color01 = rgb(0, 0, 0)
    private val color02 = rgb(0, 0, 0)
    /**
     * Public entries are what other files can read; making one private breaks any caller that uses
     * it.
     */
    val color03 = rgb(65, 14, 11)
    val color04 = rgb(255, 255, 255)
    /**
     * From color05 (96, 20, 16) to color14 (255, 251, 249) every channel rises, so this run goes
     * from dark to light.
     */
    private val color05 = rgb(96, 20, 16)
    private val color06 = rgb(140, 29, 24)
    val color07 = rgb(179, 38, 30)
    private val color08 = rgb(220, 54, 46)
    private val color09 = rgb(228, 105, 98)
    private val color10 = rgb(236, 146, 142)
    private val color11 = rgb(242, 184, 181)
    val color12 = rgb(249, 222, 220)
    private val color13 = rgb(252, 238, 238)
    private val color14 = rgb(255, 251, 249)
    /**
     * color15 repeats color01 and color02 (0, 0, 0); each is a separate value, so editing one
     * leaves the others unchanged.
     */
    val color15 = rgb(0, 0, 0)
    val color16 = rgb(28, 27, 31)
    val color17 = rgb(255, 255, 255)
    private val color18 = rgb(32, 31, 35)
    private val color19 = rgb(43, 41, 45)
    /**
     * color20, color21 and color22 share (49, 48, 51), and color38 matches color51, color64 and
     * color77 (255, 251, 254).
     */
    val color20 = rgb(49, 48, 51)
    private val color21 = rgb(49, 48, 51)
    private val color22 = rgb(49, 48, 51)
    private val color23 = rgb(72, 70, 73)
    private val color24 = rgb(14, 14, 17)
    private val color25 = rgb(96, 93, 98)
    private val color26 = rgb(120, 117, 121)
    private val color27 = rgb(20, 19, 23)
    private val color28 = rgb(147, 144, 148)
    private val color29 = rgb(174, 170, 174)
    private val color30 = rgb(201, 197, 202)
    val color31 = rgb(221, 216, 221)
    val color32 = rgb(230, 225, 229)
    val color33 = rgb(236, 231, 236)
    val color34 = rgb(241, 236, 241)
    val color35 = rgb(244, 239, 244)
    val color36 = rgb(247, 242, 247)
    val color37 = rgb(253, 248, 253)
    val color38 = rgb(255, 251, 254)
    private val color39 = rgb(0, 0, 0)
    private val color40 = rgb(29, 26, 34)
    private val color41 = rgb(255, 255, 255)
    private val color42 = rgb(50, 47, 55)
    val color43 = rgb(73, 69, 79)
    private val color44 = rgb(96, 93, 102)
    val color45 = rgb(121, 116, 126)
    private val color46 = rgb(147, 143, 153)
    private val color47 = rgb(174, 169, 180)
    val color48 = rgb(202, 196, 208)
    val color49 = rgb(231, 224, 236)
    private val color50 = rgb(245, 238, 250)
    private val color51 = rgb(255, 251, 254)
    private val color52 = rgb(0, 0, 0)
    val color53 = rgb(33, 0, 93)
    val color54 = rgb(255, 255, 255)
    private val color55 = rgb(56, 30, 114)
    val color56 = rgb(79, 55, 139)
    val color57 = rgb(103, 80, 164)
    private val color58 = rgb(127, 103, 190)
    private val color59 = rgb(154, 130, 219)
    private val color60 = rgb(182, 157, 248)
    val color61 = rgb(208, 188, 255)
    val color62 = rgb(234, 221, 255)
    private val color63 = rgb(246, 237, 255)
    private val color64 = rgb(255, 251, 254)
    private val color65 = rgb(0, 0, 0)
    val color66 = rgb(29, 25, 43)
    val color67 = rgb(255, 255, 255)
    private val color68 = rgb(51, 45, 65)
    val color69 = rgb(74, 68, 88)
    val color70 = rgb(98, 91, 113)
    private val color71 = rgb(122, 114, 137)
    private val color72 = rgb(149, 141, 165)
    private val color73 = rgb(176, 167, 192)
    val color74 = rgb(204, 194, 220)
    val color75 = rgb(232, 222, 248)
    private val color76 = rgb(246, 237, 255)
    private val color77 = rgb(255, 251, 254)
    private val color78 = rgb(0, 0, 0)
    val color79 = rgb(49, 17, 29)
    val color80 = rgb(255, 255, 255)
    private val color81 = rgb(73, 37, 50)
    val color82 = rgb(99, 59, 72)
    val color83 = rgb(125, 82, 96)
    private val color84 = rgb(152, 105, 119)
    private val color85 = rgb(181, 131, 146)
    private val color86 = rgb(210, 157, 172)
    val color87 = rgb(239, 184, 200)
    val color88 = rgb(255, 216, 228)
    private val color89 = rgb(255, 236, 241)
    private val color90 = rgb(255, 251, 250)
    private val color91 = rgb(255, 255, 255)

    /** Colour (ARGB) of a low level, e.g. a translation far from complete: red. */
    fun low(): Int = android.graphics.Color.rgb(220, 54, 46)

    /** Colour (ARGB) of a middle level, e.g. a translation nearly complete: orange. */
    fun mid(): Int = android.graphics.Color.rgb(245, 124, 0)

    /** Colour (ARGB) of a full level, e.g. a complete translation: green. */
    fun high(): Int = android.graphics.Color.rgb(56, 142, 60)

    /** An opaque colour of the given channels (0-255). */
    private fun rgb(red: Int, green: Int, blue: Int): Color = Color(red, green, blue)

    /** The palette itself, for callers that reach it through an instance. */
    val instance: ColorPalette
        get() = this

    /** Accent colour of the current theme. */
    fun accentColor(): Int = ThemeColors.accentColor()

    /** The accent colour (as [accentColor]). */
    fun getAccentColor(): Int = accentColor()

    /** Colour of icons and text over the accent colour. */
    fun getOnAccentColor(): Int = android.graphics.Color.WHITE

    /** Colours of text on the app's light background: primary, secondary and tertiary. */
    fun getPrimaryTextColor(): Int = 0xDE000000.toInt()

    fun getSecondaryTextColor(): Int = 0x8A000000.toInt()

    fun getTertiaryTextColor(): Int = 0x61000000.toInt()

    /** Colour (ARGB) of an error: the red of [low]. */
    fun error(): Int = low()

    /** Colours (ARGB) of a button that hides an item from the map: white on the red of [low]. */
    fun getHideIconTint(): Int = android.graphics.Color.WHITE

    fun getHideBackground(): Int = low()

    /** Colours (ARGB) of a button that shows an item on the map: white on the [accentColor]. */
    fun getShowIconTint(): Int = android.graphics.Color.WHITE

    fun getShowBackground(): Int = accentColor()
}
