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
    private val black = rgb(0, 0, 0)
    private val error0 = rgb(0, 0, 0)
    /**
     * Public entries are what other files can read; making one private breaks any caller that uses
     * it.
     */
    val error10 = rgb(65, 14, 11)
    val error100 = rgb(255, 255, 255)
    /**
     * From error20 (96, 20, 16) to error99 (255, 251, 249) every channel rises, so this run goes
     * from dark to light.
     */
    private val error20 = rgb(96, 20, 16)
    private val error30 = rgb(140, 29, 24)
    val error40 = rgb(179, 38, 30)
    private val error50 = rgb(220, 54, 46)
    private val error60 = rgb(228, 105, 98)
    private val error70 = rgb(236, 146, 142)
    private val error80 = rgb(242, 184, 181)
    val error90 = rgb(249, 222, 220)
    private val error95 = rgb(252, 238, 238)
    private val error99 = rgb(255, 251, 249)
    /**
     * neutral0 repeats black and error0 (0, 0, 0); each is a separate value, so editing one
     * leaves the others unchanged.
     */
    val neutral0 = rgb(0, 0, 0)
    val neutral10 = rgb(28, 27, 31)
    val neutral100 = rgb(255, 255, 255)
    private val neutral12 = rgb(32, 31, 35)
    private val neutral17 = rgb(43, 41, 45)
    /**
     * neutral20, neutral22 and neutral24 share (49, 48, 51), and neutral99 matches neutralVariant99, primary99 and
     * secondary99 (255, 251, 254).
     */
    val neutral20 = rgb(49, 48, 51)
    private val neutral22 = rgb(49, 48, 51)
    private val neutral24 = rgb(49, 48, 51)
    private val neutral30 = rgb(72, 70, 73)
    private val neutral4 = rgb(14, 14, 17)
    private val neutral40 = rgb(96, 93, 98)
    private val neutral50 = rgb(120, 117, 121)
    private val neutral6 = rgb(20, 19, 23)
    private val neutral60 = rgb(147, 144, 148)
    private val neutral70 = rgb(174, 170, 174)
    private val neutral80 = rgb(201, 197, 202)
    val neutral87 = rgb(221, 216, 221)
    val neutral90 = rgb(230, 225, 229)
    val neutral92 = rgb(236, 231, 236)
    val neutral94 = rgb(241, 236, 241)
    val neutral95 = rgb(244, 239, 244)
    val neutral96 = rgb(247, 242, 247)
    val neutral98 = rgb(253, 248, 253)
    val neutral99 = rgb(255, 251, 254)
    private val neutralVariant0 = rgb(0, 0, 0)
    private val neutralVariant10 = rgb(29, 26, 34)
    private val neutralVariant100 = rgb(255, 255, 255)
    private val neutralVariant20 = rgb(50, 47, 55)
    val neutralVariant30 = rgb(73, 69, 79)
    private val neutralVariant40 = rgb(96, 93, 102)
    val neutralVariant50 = rgb(121, 116, 126)
    private val neutralVariant60 = rgb(147, 143, 153)
    private val neutralVariant70 = rgb(174, 169, 180)
    val neutralVariant80 = rgb(202, 196, 208)
    val neutralVariant90 = rgb(231, 224, 236)
    private val neutralVariant95 = rgb(245, 238, 250)
    private val neutralVariant99 = rgb(255, 251, 254)
    private val primary0 = rgb(0, 0, 0)
    val primary10 = rgb(33, 0, 93)
    val primary100 = rgb(255, 255, 255)
    private val primary20 = rgb(56, 30, 114)
    val primary30 = rgb(79, 55, 139)
    val primary40 = rgb(103, 80, 164)
    private val primary50 = rgb(127, 103, 190)
    private val primary60 = rgb(154, 130, 219)
    private val primary70 = rgb(182, 157, 248)
    val primary80 = rgb(208, 188, 255)
    val primary90 = rgb(234, 221, 255)
    private val primary95 = rgb(246, 237, 255)
    private val primary99 = rgb(255, 251, 254)
    private val secondary0 = rgb(0, 0, 0)
    val secondary10 = rgb(29, 25, 43)
    val secondary100 = rgb(255, 255, 255)
    private val secondary20 = rgb(51, 45, 65)
    val secondary30 = rgb(74, 68, 88)
    val secondary40 = rgb(98, 91, 113)
    private val secondary50 = rgb(122, 114, 137)
    private val secondary60 = rgb(149, 141, 165)
    private val secondary70 = rgb(176, 167, 192)
    val secondary80 = rgb(204, 194, 220)
    val secondary90 = rgb(232, 222, 248)
    private val secondary95 = rgb(246, 237, 255)
    private val secondary99 = rgb(255, 251, 254)
    private val tertiary0 = rgb(0, 0, 0)
    val tertiary10 = rgb(49, 17, 29)
    val tertiary100 = rgb(255, 255, 255)
    private val tertiary20 = rgb(73, 37, 50)
    val tertiary30 = rgb(99, 59, 72)
    val tertiary40 = rgb(125, 82, 96)
    private val tertiary50 = rgb(152, 105, 119)
    private val tertiary60 = rgb(181, 131, 146)
    private val tertiary70 = rgb(210, 157, 172)
    val tertiary80 = rgb(239, 184, 200)
    val tertiary90 = rgb(255, 216, 228)
    private val tertiary95 = rgb(255, 236, 241)
    private val tertiary99 = rgb(255, 251, 250)
    private val white = rgb(255, 255, 255)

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
