package o

import android.content.Context
import android.content.res.Resources
import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import java.text.DecimalFormatSymbols
import java.util.Locale
import app.Logger4

/**
 * Screen and display metrics.
 */
object ScreenMetrics {
    /**
     * Display density scale factor.
     */
    private var density: Float = 0.toFloat()

    /**
     * Density of screen in DPI.
     */
    private var densityDpi: Int = 0

    /**
     * Screen width in pixels.
     */
    var screenWidth: Int = 0
        set(value) {
            field = value
            `access$300`.RemoteActionCompatParcelizer = value
            `ʋǃ`.ǃ = value
        }

    /**
     * Screen height in pixels.
     */
    var screenHeight: Int = 0
        set(value) {
            field = value
            `access$300`.IconCompatParcelizer = value
            `ʋǃ`.ı = value
        }

    /** Widest a message bar (app.CustomSnackbar) is drawn, in pixels (600 dp). */
    val MAX_WIDTH: Int
        get() = dpToPixels(600f).toInt()

    /** Screen width in pixels, as [screenWidth]. */
    val width: Int
        get() = screenWidth

    /** Screen height in pixels, as [screenHeight]. */
    val height: Int
        get() = screenHeight

    /**
     * Square root of number 2.
     */
    val sqrt2: Double

    /**
     * Decimal separator of the default locale.
     */
    var decimalSeparator: Char = '\u0000'

    /**
     * A square screen is neither landscape nor portrait. Before the size is known, with both
     * values 0, both are false.
     */
    val isLandscape: Boolean
        get() = screenWidth > screenHeight

    val isPortrait: Boolean
        get() = screenWidth < screenHeight

    init {
        // Computed once when the object is initialised.
        sqrt2 = Math.sqrt(2.0)
    }

    /**
     * Update screen size from the window of the given view.
     */
    fun updateSize(v: Activity?) {
        // nothing to do
        if (v == null) {
            // A null view keeps the previously stored size.
            return
        }

        // update size according to API levels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Newer API levels read the window bounds. Older ones ask the display for its real
            // size.
            val bounds = v.window.windowManager.currentWindowMetrics.bounds
            screenWidth = bounds.width()
            screenHeight = bounds.height()
        } else {
            val realSize = Point()
            v.window.windowManager.defaultDisplay.getRealSize(realSize)
            screenWidth = realSize.x
            screenHeight = realSize.y
        }
    }

    /**
     * Get maximal dimension between width and height
     *
     * @return maximal dimension
     */
    fun maxDimension(): Int {
        return Math.max(screenWidth, screenHeight)
    }

    /**
     * Cached screen category, -1 until computed.
     */
    private var screenCategory = -1

    /**
     * Screen category by pixel count, from 0 to 4. Returns 1 while the screen size is not known yet.
     */
    val scal: Int
        get() {
            // The category is computed once and cached. Later changes to screenWidth or
            // screenHeight do not update it.
            if (this.screenCategory == -1) {
                if (screenWidth == 0) {
                    Logger4.w(null, "Const", "getScreenCategory(), system not yet ready!")
                    // Returns 1 without caching, so a later call tries again once the size is set.
                    return 1
                }
                if (screenHeight == 0) {
                    Logger4.w(null, "Const", "getScreenCategory(), system not yet ready!")
                    return 1
                }
                // For example, 1080×1920 = 2,073,600 gives 4, and 480×800 = 384,000 gives 2.
                val size = screenWidth * screenHeight
                this.screenCategory = when {
                    size >= 1555200 -> 4
                    size >= 691200 -> 3
                    size >= 307200 -> 2
                    size >= 153600 -> 1
                    else -> 0
                }
            }

            return this.screenCategory
        }

    /**
     * Screen diagonal in inches.
     */
    private var screenDiagonal = -1.0

    /**
     * Get diagonal of device screen in inches.
     *
     * @return detected diagonal value in inches
     */
    fun diagonal(): Double {
        // Stays -1.0 until init has run.
        return this.screenDiagonal
    }

    /**
     * Display density scale factor.
     */
    fun density(): Float {
        return this.density
    }

    /** Same as [density]. */
    val scaleFactor: Float
        get() = this.density

    /**
     * Convert dp pixels to raw pixels value.
     *
     * @param dp input original value in dp
     * @return transformed value in pixels
     */
    fun dpToPixels(dp: Float): Float {
        // density is not set yet, it seems that system is not ready yet.
        if (this.density == 0f) {
            Logger4.w(null, "Const", "getDpPixels($dp)")
            // Before init, a density of 2 is assumed.
            return 2 * dp
        }

        val px = dp * this.density
        if (px >= 0) {
            // The result is never smaller than 1 px in magnitude. dp 0.2 at density 2 gives 1
            // rather than 0.4, and dp 0 also gives 1.
            return maxOf(1f, px)
        } else {
            return minOf(-1f, px)
        }

    }

    /**
     * Convert dp to pixels, as [dpToPixels].
     */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dpToPixels(dp)

    /** Size of [dp] in pixels, as [dpToPixels]. */
    @JvmStatic
    fun value(dp: Float): Float = dpToPixels(dp)

    /** Exact size of [dp] in pixels (0 stays 0), as [dpToPixelsRaw]. */
    @JvmStatic
    fun dp(dp: Float): Float = dpToPixelsRaw(dp)

    /**
     * Blind convert dp to exact pixel value.
     *
     * @param dp input original value in dp
     * @return transformed value in pixels
     */
    fun dpToPixelsRaw(dp: Float): Float {
        // Reads system resources directly, so it works before init and applies no clamping.
        val density = Resources.getSystem().getDisplayMetrics().density
        return dp * density
    }

    /**
     * Exact convert dp to px. In case that system is not ready, exception is thrown.
     *
     * @param dp input original value in dp
     * @return transformed value in pixels
     * @throws java.security.InvalidParameterException in case that [density] variable
     * is not initialized
     */
    fun dpToPixelsStrict(dp: Float): Float {
        // density is not set yet, it seems that system is not ready yet.
        if (this.density == 0f) {
            throw java.security.InvalidParameterException("getDpPixels($dp), density not yet ready")
        }
        return dp * this.density
    }

    /**
     * Get display's density in DPI value.
     *
     * @return function returns density of current device
     */
    fun densityDpi(): Int {
        return this.densityDpi
    }

    /**
     * Bucket size of current dpi.
     *
     * @return dpi bucket
     */
    fun densityBucket(): String {
        // Only exact bucket values match. Others, such as 213 or 400, fall back to "mdpi".
        when (densityDpi) {
            120 -> return "ldpi"
            160 -> return "mdpi"
            240 -> return "hdpi"
            320 -> return "xhdpi"
            480 -> return "xxhdpi"
            640 -> return "xxxhdpi"
        }
        return "mdpi"
    }

    /**
     * Initializes metrics from the given context.
     *
     * @param context current context
     */
    fun init(context: Context) {
        // get display properties
        val metrics = context.getResources().getDisplayMetrics()
        this.density = metrics.density
        this.densityDpi = metrics.densityDpi

        // For example, 1080×1920 at 480 dpi is 2.25 × 4.0 inches, so the diagonal is about 4.59
        // inches.
        val widthInches = metrics.widthPixels / this.densityDpi.toDouble()
        val heightInches = metrics.heightPixels / this.densityDpi.toDouble()
        this.screenDiagonal = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))

        // set size of device
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay()
        // updateSize replaces these values later. A screenCategory that was already cached is not
        // recomputed.
        screenWidth = display.width
        screenHeight = display.height

        // determine default locale and store all data related to it
        val defLocate = Locale.getDefault()
        val dfs = DecimalFormatSymbols(defLocate)
        // The separator is captured only here, so a later locale change is not reflected until
        // init runs again.
        decimalSeparator = dfs.decimalSeparator
    }
}

/**
 * Sizes on the screen, under the name these callers use: [ScreenMetrics].
 */
typealias DisplayUnits = ScreenMetrics
