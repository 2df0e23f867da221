package o

import android.graphics.Color

/**
 * The class which handles all the necessary settings when resuming /
 * attaching the activity. Class is leading system bars color
 * [BarColors] and can be customised.
 */
class SystemBarsApplier(private var customColors: BarColors? = null) : SystemBarsHandler {

    /**
     * initWithHost must run before applyBarsColors or resetBarsColors. Otherwise reading host
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var host: SystemBarsHost

    /**
     * Set custom colors for system bars. Parameter is only
     * reference to colors so be sure that colors object was
     * not changed.
     * @param customColors colors. If 'null' then default colors will be used.
     */
    override fun setCustomColors(customColors: BarColors?) {
        // Only the reference is stored, so later changes to the object show up on the next apply.
        this.customColors = customColors
    }

    /**
     * Get [BarColors] object used for this class
     */
    override fun getCustomColors(): BarColors? {
        return customColors
    }

    /**
     * Method for manual applying of bars colours.
     * @param colors [BarColors] object used for bars colouring.
     */
    override fun applyBarsColors(colors: BarColors) {
        setCustomColors(colors)
        applyBarsColors()
    }

    /**
     * Remove custom colors and apply the default ones.
     */
    override fun resetBarsColors() {
        setCustomColors(null)
        applyBarsColors()
    }

    /**
     * Initialize the applier instance with the host and do the main
     * runtime preparations.
     */
    override fun initWithHost(host: SystemBarsHost, colors: BarColors?) {
        this.host = host
        setCustomColors(colors)
        // Contrast enforcement is turned off so the window keeps exactly the bar colours set
        // below.
        if (ApiFeatures.barsContrast) {
            host.window.apply {
                isStatusBarContrastEnforced = false
                isNavigationBarContrastEnforced = false
            }
        }
        applyBarsColors()
    }

    /**
     * The main method for applying bars colours and all necessary steps to
     * be consistent to the system.
     */
    override fun applyBarsColors() {
        // Custom colours win. With none set, host defaults are re-read on every call.
        val colors = getCustomColors() ?: host.getDefaultSystemBarsColors()
        val colorStatusBar = colors.statusBarColor
        val isStatusBarLight = colors.isStatusBarLight
        val colorNavBar = colors.navBarColor
        val isNavBarLight = colors.isNavBarLight
        val transparentOnGestures = colors.isNavBarTransparentOnGestures
        val colorNavBarFallback = colors.navBarFallbackColor
        val isNavBarFallbackLight = colors.isNavBarFallbackLight

        // do the main update of system bars
        val window = host.window
        val controller = BarsAppearanceController(window, ViewHelper.getRootView(host))

        // apply status bar
        host.window.statusBarColor = if (!ApiFeatures.lightStatusBar && isStatusBarLight) {
            Color.BLACK
        } else {
            colorStatusBar
        }
        controller.setLightStatusBars(isStatusBarLight)

        // apply navigation bar
        val navBarSides = host.insets.value.navigationBarSides
        // Null sides count as "not at the bottom", so the fallback colours are used.
        if (navBarSides != null && navBarSides.hasAny(InsetSides.bottom)) {
            host.window.navigationBarColor = if (transparentOnGestures
                && preferenceNavigationType(host) == BaseNavigationType.GESTURES) {
                // Transparency needs both the colour flag and gesture navigation in the
                // preference.
                Color.TRANSPARENT
            } else if (!ApiFeatures.lightNavigationBar && isNavBarLight) {
                Color.BLACK
            } else {
                colorNavBar
            }
            controller.setLightNavigationBars(isNavBarLight)
            // Returning here skips the fallback branch below.
            return
        }

        // navigation bar is not at the bottom, use fallback colours
        host.window.navigationBarColor = if (!ApiFeatures.lightNavigationBar && isNavBarFallbackLight) {
            Color.BLACK
        } else {
            colorNavBarFallback
        }
        controller.setLightNavigationBars(isNavBarFallbackLight)
    }
}
