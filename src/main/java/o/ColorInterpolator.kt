package o

import app.TextChecks

import android.graphics.Color
import app.Logger4
import java.io.File
import java.io.IOException

/**
 * Base abstract implementation for color interpolator.
 */
abstract class ColorInterpolator {

    companion object {
        /**
         * How many bits are needed for storing each channel.
         */
        const val BITS_PER_CHANNEL = 8

        /**
         * Create new instance of [ColorInterpolator] for given textual definition.
         *
         * @param definitionStr textual palette definition
         * @return correctly create instance of [ColorInterpolator] or `null` in case
         * of an error
         */
        fun create(definitionStr: String): ColorInterpolator? {
            // Full opacity, so RGB entries become opaque colors.
            return parse(definitionStr, 255)
        }

        /**
         * Parse input definition and initialize color interpolator.
         *
         * @param definitionStr          palette definition, expected format is `local_file_path|[from|to]`,
         * where from and to are optional range definitions
         * @param alpha opacity value used for colors defined without alpha channel
         * @return my custom instance of [ColorInterpolator] loaded
         * for current definition
         */
        fun parse(definitionStr: String, alpha: Int): ColorInterpolator? {

            if (!TextChecks.hasText(definitionStr)) {
                logW("AColorInterpolator") {
                    "getInterpolator($definitionStr), invalid palette definition"
                }
                return null
            }

            val paletteName: String
            var paletteRangeStr: String
            // The definition is split only when the separator follows a non-empty name. A leading
            // "|" leaves the whole string as the name.
            val sPosBorders = definitionStr.indexOf("|")

            // check format
            if (sPosBorders > 0) {
                paletteRangeStr = definitionStr.substring(sPosBorders + 1)
                paletteName = definitionStr.substring(0, sPosBorders)
            } else {
                paletteRangeStr = ""
                paletteName = definitionStr
            }

            val data = when {
                paletteName.startsWith("assets://") -> {
                    val assetPath = paletteName.substring(9)
                    AssetLoader.instance.readAsset(assetPath).toByteArray(Charsets.UTF_8)
                }
                else -> {
                    var paletteFile = File(paletteName)
                    // A name that is not an existing path is looked up under data/interpolators in
                    // the storage root.
                    if (!paletteFile.exists()) {
                        val root = StorageRoot.root
                        paletteFile = File(root, "data/interpolators/$paletteName")
                    }
                    FileUtils2.readBytes(paletteFile)
                }
            }

            if (data == null || data.isEmpty()) {
                logW("AColorInterpolator") {
                    "getInterpolator($paletteName), unable to load palette"
                }
                return null
            }
            val fileContent = data.toString(Charsets.UTF_8)
            // The loader is picked by file extension, ignoring case. Any other extension yields
            // null.
            val ext = FileUtils2.extension(paletteName).lowercase()

            // initialize interpolator
            val result: ColorInterpolator = when (ext) {
                "lcp" -> LcpColorInterpolator(fileContent)

                "cpt" -> CptColorInterpolator(fileContent)

                else -> return null
            }
            // Must run before initialize(), because addRgb reads alpha while the colors are
            // loaded.
            result.clampAlpha(alpha)
            result.initialize()

            // check for Z border
            if (TextChecks.hasText(paletteRangeStr)) {
                // Expects "from|to" after the name. The first and last points are stretched onto
                // that interval.
                val conversionArray = paletteRangeStr.split("\\|".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                if (conversionArray.size < 2) {
                    logW("AColorInterpolator") {
                        "getInterpolator($definitionStr), invalid palette range"
                    }
                    return null
                }
                result.normalizeRange(
                    NumberParser.parseDouble(conversionArray[0]),
                    NumberParser.parseDouble(conversionArray[1])
                )
            }

            // returning result
            return result
        }
    }

    // array of values and colors for requested interval
    private val points = DoubleArrayList()
    private val colors = IntArrayList()

    /**
     * Number of points visible to colorAt. It stays 0 after addColor until updateBounds runs, so
     * every value maps to 0 while the palette is being filled.
     */
    private var count: Int = 0
    private var lowerBound: Double = 0.0
    private var upperBound: Double = 0.0

    private var alpha: Int = 0

    init {
        clampAlpha(255)
    }

    /**
     * Set transparency
     *
     * @param alpha transparency (min = 0, max = 255)
     */
    private fun clampAlpha(alpha: Int) {
        var tmpAlpha = alpha
        if (tmpAlpha < 0) {
            tmpAlpha = 0
        } else if (tmpAlpha > 255) {
            tmpAlpha = 255
        }
        this.alpha = tmpAlpha
    }

    /**
     * Initialize from palette defined in desired color model. Each interpolator
     * implementation can support different ColorModel types.
     */
    fun initialize(): ColorInterpolator {
        count = 0
        points.clear()
        colors.clear()

        // do implementation initialization
        try {
            // On failure the partly loaded lists are cleared, leaving an empty palette rather than
            // a truncated one.
            loadColors()
        } catch (e: Exception) {
            logE(e) { "initialize()" }
            points.clear()
            colors.clear()
        }

        updateBounds()
        return this
    }

    @Throws(IOException::class)
    protected abstract fun loadColors()

    /**
     * Add color given in RGB color model to color palette.
     *
     * @param value value of color
     * @param r   red channel value
     * @param g   green channel value
     * @param b   blue channel value
     */
    fun addRgb(value: Double, r: Int, g: Int, b: Int) {
        addArgb(value, alpha, r, g, b)
    }

    /**
     * Add color given in ARGB color model to color palette.
     *
     * @param value value of color
     * @param a   alpha channel value
     * @param r   red channel value
     * @param g   green channel value
     * @param b   blue channel value
     */
    fun addArgb(value: Double, a: Int, r: Int, g: Int, b: Int) {
        addColor(value, Color.argb(a, r, g, b))
    }

    /**
     * Add color to palette.
     *
     * @param value value of color
     * @param color color value
     */
    fun addColor(value: Double, color: Int) {
        count = 0
        points.add(value)
        colors.add(color)
    }

    /**
     * Normalize palette for given Z interval.
     *
     * @param min min value
     * @param max max value
     */
    private fun normalizeRange(min: Double, max: Double) {
        // Linear remap that keeps each point's relative position. Example: points 0, 50, 100
        // mapped onto -10..10 become -10, 0, 10.
        if (count == 0) {
            return
        }
        val a = points.get(0)
        val b = points.get(count - 1)
        for (i in 0 until count) {
            // persist ratio and set within new bounds
            val ratio = (points.get(i) - a) / (b - a)
            points.set(i, min + ratio * (max - min))
        }
        updateBounds()
    }

    /**
     * Update current boundaries which are given by first and last palette (minimum
     * and maximum) values.
     */
    private fun updateBounds() {
        count = points.size()
        if (count == 0) {
            lowerBound = java.lang.Double.MIN_VALUE
            upperBound = java.lang.Double.MAX_VALUE
        } else {
            lowerBound = points.get(0)
            upperBound = points.get(count - 1)
        }
    }

    /**
     * Get indexed color in ARGB format for given value.
     *
     * @param val validated value
     * @return indexed color in ARGB format
     */
    open fun colorAt(`val`: Double): Int {

        // check points count
        if (count == 0) {
            // This also covers a palette that failed to load.
            return 0
        }

        // check value
        if (!DoubleChecks.isFinite(`val`)) {
            return 0
        }

        // check for extremes
        if (`val` <= lowerBound) {
            return colors.get(0)
        } else if (`val` >= upperBound) {
            return colors.get(count - 1)
        }

        // at this stage is the value within boundaries
        // 1) get Z range
        var zP = 0
        var zK = count - 1
        // Binary search for the segment with points[zP] < val <= points[zK]. It assumes the points
        // are in ascending order. The bound checks above put val strictly inside, so the loop ends
        // with zK = zP + 1.
        while (zP < zK - 1) {
            val zS = (zP + zK) / 2
            if (`val` > points.get(zS)) {
                zP = zS
            } else if (`val` <= points.get(zS)) {
                zK = zS
            }
        }

        // 2) get ratio between Z nodes
        val zMin = points.get(zP)
        val zMax = points.get(zP + 1)
        val zRat = (`val` - zMin) / (zMax - zMin)

        // 3) get color at pixel
        val colorMin = colors.get(zP)
        val colorMax = colors.get(zP + 1)
        // Each channel is interpolated on its own and truncated. Example: alpha 0 to 255 at zRat
        // 0.5 gives 127.
        val ca = (Color.alpha(colorMin) + (Color.alpha(colorMax) - Color.alpha(colorMin)) * zRat).toInt()
        val cr = (Color.red(colorMin) + (Color.red(colorMax) - Color.red(colorMin)) * zRat).toInt()
        val cg = (Color.green(colorMin) + (Color.green(colorMax) - Color.green(colorMin)) * zRat).toInt()
        val cb = (Color.blue(colorMin) + (Color.blue(colorMax) - Color.blue(colorMin)) * zRat).toInt()

        return Color.argb(ca, cr, cg, cb)
    }
}

// logs message on warning level under [tag], if enabled
private inline fun logW(tag: String, message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(null, tag, message())
    }
}

// logs message with exception on error level, if enabled
private inline fun logE(e: Throwable, message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, LogFormatter.format(logger, null), message())
    }
}
