package o

import android.content.res.ColorStateList

/**
 * Class that holds reference to all composite used colors in application,
 * that can be changed according to the theme.
 */
object CompositeList {

    /** Flag to determine if colors needs to be reloaded, or not. */
    var needsReload = true

    /**
     * Get primary color, based on theme.
     */
    var primaryColor = 0
        /**
         * Only loadColors writes the themed values; readers get whatever the last reload stored.
         */
        private set

    /** Primary container color. */
    var primaryContainer = 0
        private set

    /**
     * Surface color.
     */
    var surface = 0
        private set

    /**
     * Disabled color.
     */
    var disabled = 0
        private set

    /**
     * The color to use on primary color.
     */
    var onPrimary = 0
        private set

    /**
     * The selector for onPrimary color.
     */
    lateinit var onPrimarySelector: ColorStateList
        private set

    /**
     * Basic color on background.
     */
    var onBackground = 0
        private set

    /**
     * Secondary color on background.
     */
    var onBackgroundSecondary = 0
        private set

    /**
     * Selector on background.
     */
    lateinit var onBackgroundSelector: ColorStateList
        private set

    /**
     * Color of view above media.
     */
    var viewAboveMedia = 0
        private set

    /**
     * Color to use on view above media.
     */
    var onViewAboveMedia = 0
        private set

    /**
     * Selector for color on view above media.
     */
    lateinit var onViewAboveMediaSelector: ColorStateList
        private set

    /**
     * Translucent color instance.
     */
    var primaryTranslucent = 0
        private set

    /**
     * Get "android.R.attr.colorBackground" to access base background color.
     */
    val colorBackground: Int
        get() = ResourceColors.getColorAttr(android.R.attr.colorBackground)

    /**
     * Black/white primary color selector.
     */
    val bwLightPrimarySelector by lazy {
        // Lazy values are resolved once, on first read, and are never refreshed by loadColors, so
        // they keep the theme that was active on that first read.
        ResourceColors.getColorStateList(com.dradenia.android.library.core.R.color.color_bw_light_primary_sel)
    }
    val bwDarkPrimarySelector: ColorStateList by lazy {
        ResourceColors.getColorStateList(com.dradenia.android.library.core.R.color.color_bw_dark_primary_sel)
    }

    // BASIC BLACK/WHITE COLORS
    val bwLightPrimary = ResourceColors.getColor(com.dradenia.android.library.core.R.color.bw_light_primary)
    private val bwLightDisabled =
        ResourceColors.getColor(com.dradenia.android.library.core.R.color.bw_light_disabled)
    val bwDarkPrimary = ResourceColors.getColor(com.dradenia.android.library.core.R.color.bw_dark_primary)
    private val bwDarkDisabled = ResourceColors.getColor(com.dradenia.android.library.core.R.color.bw_dark_disabled)

    // BASIC COMPOSITE COLORS
    val blueDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.blue_dark) }
    val blueLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.blue_light) }
    val blueMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.blue_medium) }
    private val brownMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.brown_medium) }
    val greenDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.green_dark) }
    val greenLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.green_light) }
    val greenMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.green_medium) }
    val greyDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.grey_dark) }
    val greyLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.grey_light) }
    val greyMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.grey_medium) }
    val orangeDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.orange_dark) }
    val orangeLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.orange_light) }
    val orangeMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.orange_medium) }
    val purpleDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.purple_dark) }
    private val purpleLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.purple_light) }
    private val purpleMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.purple_medium) }
    val redDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.red_dark) }
    val redLight by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.red_light) }
    val redMedium by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.red_medium) }
    val yellowDark by lazy { ResourceColors.getColor(com.dradenia.android.library.core.R.color.yellow_dark) }

    /**
     * Basic spacing unit.
     */
    const val SPACING_UNIT = 8

    /**
     * Initial load of colors.
     */
    init {
        // Runs after the property initializers above, in textual order, so needsReload is already
        // true here; declared below this block it would still be false and the lateinit selectors
        // would stay unset.
        loadColors()
    }

    /**
     * Load correct color values from application resources.
     */
    fun loadColors() {
        // Calling again is a no-op; to pick up a changed theme, set needsReload to true first,
        // then call this.
        if (!needsReload) {
            return
        }
        // Cleared before any lookup, so if one of the lookups below throws, later calls return at
        // once until needsReload is set to true again.
        needsReload = false


        // generic colors - STATE
        primaryColor = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorPrimary)
        primaryContainer = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorPrimaryContainer)
        surface = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorSurface)
        disabled = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorDisabled)

        // generic colors - PLAIN
        onPrimary = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorOnPrimary)
        // The three selectors are lateinit; they are assigned only here, and the init block has
        // already run this by the time they can be read.
        onPrimarySelector = ResourceColors.getColorStateList(com.dradenia.android.library.core.R.color.color_on_primary_sel)
        onBackground = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorOnBackground)
        onBackgroundSecondary = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorOnBackgroundSec)
        onBackgroundSelector = ResourceColors.getColorStateList(com.dradenia.android.library.core.R.color.color_on_background_sel)

        // extras
        viewAboveMedia = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorViewAboveMedia)
        onViewAboveMedia = ResourceColors.getColorAttr(com.dradenia.android.library.core.R.attr.colorOnViewAboveMedia)
        onViewAboveMediaSelector =
            ResourceColors.getColorStateList(com.dradenia.android.library.core.R.color.color_on_view_above_media_sel)

        // translucent color
        primaryTranslucent = ColorTools.getColorWithAlpha(primaryColor, 150)
    }
}
