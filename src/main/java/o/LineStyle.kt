package o

/**
 * Style of a drawn line (tracks, routes, measured lines): its width and width units, line colour,
 * a symbol pattern drawn along it, the colouring by a track value, an optional base line under
 * it, outline and area fill, and free parameters of the colouring (limits of altitude or slope).
 */
open class LineStyle : SerializableBase() {

    /** Symbols drawn along the line. */
    enum class Pattern {
        DOTTED,
        DASHED_1,
        DASHED_2,
        DASHED_3,
        SPECIAL_1,
        SPECIAL_2,
        SPECIAL_3,
        ARROW_1,
        ARROW_2,
        ARROW_3,
        CROSS_1,
        CROSS_2
    }

    /** Value of the track that colours the line, or SIMPLE for one colour. */
    enum class Coloring {
        SIMPLE,
        BY_SPEED,
        BY_SPEED_CHANGE,
        BY_ALTITUDE,
        BY_SLOPE,
        BY_ACCURACY,
        BY_HRM,
        BY_CADENCE
    }

    /** [Coloring] under the name the line painter and the style editor use. */
    typealias Mode = Coloring

    /** Units of the line width. */
    enum class Units {
        PIXELS,
        METRES
    }

    /** [Units] under the name the style editor uses. */
    typealias Measure = Units

    /** Dashing of a line taken from a stored [LineState]; named as [LineState.Dash]. */
    enum class DashType {
        DASHED,
        DOTTED,
        DASH_DOTTED
    }

    /** Corners of a line taken from a stored [LineState]; named as [LineState.Join]. */
    enum class Join {
        MITER,
        ROUND,
        BEVEL
    }

    @set:JvmName("updateWidth")
    var width: Float = 3.0f

    var units: Units = Units.PIXELS

    /** Colour of the line (ARGB); the base line is drawn in it. */
    @set:JvmName("updateColor")
    var color: Int = DEFAULT_COLOR

    var pattern: Pattern = Pattern.DOTTED
        @JvmName("updatePattern") set

    var coloring: Coloring = Coloring.SIMPLE

    var isBaseEnabled: Boolean = true
        private set
    val baseColor: Int
        get() = color
    var isSymbolEnabled: Boolean = false
        private set
    var symbolColor: Int = DEFAULT_COLOR
        private set
    var isOutlineEnabled: Boolean = false
        private set
    var outlineColor: Int = DEFAULT_OUTLINE_COLOR
        private set
    var isFillEnabled: Boolean = false
        private set
    var fillColor: Int = DEFAULT_FILL_COLOR

    /** The base line under its other name: false for a style that only carries [style] flags. */
    var isPrimaryEnabled: Boolean
        get() = isBaseEnabled
        set(value) {
            isBaseEnabled = value
        }

    /** False when the line style is switched off (the line is drawn without it). */
    var isEnabled: Boolean = true

    /** [isEnabled] under the name the converted line states set. */
    var enabled: Boolean
        @JvmName("enabledFlag") get() = isEnabled
        @JvmName("enabledFlag") set(value) {
            isEnabled = value
        }

    /** Style flags of the line. */
    var style: Int = 0

    /** True when the style holds the values of a stored [LineState]. */
    var active: Boolean = false

    /** Values of a stored [LineState]: dashing, visibility, corners, opacity (0 to 1), lock. */
    var dashed: Boolean = false
    var dashType: DashType = DashType.DASHED
    @get:JvmName("isVisible")
    var visible: Boolean = true
    var join: Join = Join.ROUND
    var opacity: Float = 1.0f
    var locked: Boolean = false

    /** Position of the line from its stored placement, -1 when unset. */
    var index: Int = -1

    private val params = LinkedHashMap<String, String>()

    fun setWidth(width: Float) {
        this.width = width
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setPattern(pattern: Pattern) {
        this.pattern = pattern
    }

    fun setBase(enabled: Boolean) {
        isBaseEnabled = enabled
    }

    fun setBaseColor(color: Int) {
        this.color = color
    }

    fun setSymbol(enabled: Boolean) {
        isSymbolEnabled = enabled
    }

    fun setSymbolColor(color: Int) {
        symbolColor = color
    }

    fun setOutline(enabled: Boolean) {
        isOutlineEnabled = enabled
    }

    fun setOutlineColor(color: Int) {
        outlineColor = color
    }

    fun setFill(enabled: Boolean) {
        isFillEnabled = enabled
    }

    /** Parameter of the colouring under [key] (one of the KEY_ constants), null when unset. */
    fun getValue(key: String): String? = params[key]

    // The values under the names the GPX export (GpxWriter) reads them by.

    fun hasSymbol(): Boolean = isSymbolEnabled

    fun getSymbol(): Pattern = pattern

    fun hasOutline(): Boolean = isOutlineEnabled

    fun hasFill(): Boolean = isFillEnabled

    /** Keys of the colouring bounds among the values ([getValue]). */
    object Key {
        @JvmStatic fun altitudeMin(): String = altitudeMin
        @JvmStatic fun altitudeMinValue(): String = altitudeMin
        @JvmStatic fun altitudeMaxValue(): String = altitudeMax
        @JvmStatic fun slopeMin(): String = slopeMin
        @JvmStatic fun slopeMinValue(): String = slopeMin
        @JvmStatic fun slopeMaxValue(): String = slopeMax
    }

    /** Sets or (with null) removes the parameter under [key]. */
    fun setValue(key: String, value: String?) {
        if (value == null) params.remove(key) else params[key] = value
    }

    /** Stored form of the style, read back with [setFromByteArray]. */
    fun toByteArray(): ByteArray = getAsBytes()

    fun setFromByteArray(bytes: ByteArray) {
        deserialize(bytes)
    }

    override fun getVersion(): Int = 1

    override fun readObject(version: Int, r: ByteReader) {
        width = r.readFloat()
        units = Units.values().getOrElse(r.readInt()) { Units.PIXELS }
        color = r.readInt()
        pattern = Pattern.values().getOrElse(r.readInt()) { Pattern.DOTTED }
        coloring = Coloring.values().getOrElse(r.readInt()) { Coloring.SIMPLE }
        isBaseEnabled = r.readBoolean()
        isSymbolEnabled = r.readBoolean()
        symbolColor = r.readInt()
        isOutlineEnabled = r.readBoolean()
        outlineColor = r.readInt()
        isFillEnabled = r.readBoolean()
        fillColor = r.readInt()
        params.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            val key = r.readString()
            params[key] = r.readString()
        }
        if (version >= 1) {
            isEnabled = r.readBoolean()
            style = r.readInt()
            active = r.readBoolean()
            dashed = r.readBoolean()
            dashType = DashType.values().getOrElse(r.readInt()) { DashType.DASHED }
            visible = r.readBoolean()
            join = Join.values().getOrElse(r.readInt()) { Join.ROUND }
            opacity = r.readFloat()
            locked = r.readBoolean()
            index = r.readInt()
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeFloat(width)
        w.writeInt(units.ordinal)
        w.writeInt(color)
        w.writeInt(pattern.ordinal)
        w.writeInt(coloring.ordinal)
        w.writeBoolean(isBaseEnabled)
        w.writeBoolean(isSymbolEnabled)
        w.writeInt(symbolColor)
        w.writeBoolean(isOutlineEnabled)
        w.writeInt(outlineColor)
        w.writeBoolean(isFillEnabled)
        w.writeInt(fillColor)
        w.writeInt(params.size)
        params.forEach { (k, v) ->
            w.writeString(k)
            w.writeString(v)
        }
        w.writeBoolean(isEnabled)
        w.writeInt(style)
        w.writeBoolean(active)
        w.writeBoolean(dashed)
        w.writeInt(dashType.ordinal)
        w.writeBoolean(visible)
        w.writeInt(join.ordinal)
        w.writeFloat(opacity)
        w.writeBoolean(locked)
        w.writeInt(index)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LineStyle) return false
        return getAsBytes().contentEquals(other.getAsBytes())
    }

    override fun hashCode(): Int = getAsBytes().contentHashCode()

    override fun toString(): String =
        "LineStyle(width=$width $units, color=${Integer.toHexString(color)}, pattern=$pattern, " +
            "coloring=$coloring, base=$isBaseEnabled, symbol=$isSymbolEnabled, outline=$isOutlineEnabled, " +
            "fill=$isFillEnabled, params=$params)"

    // The line's values under the names the line painter (TrackPathPainter) and its preview read.

    /** Units of the width, same as [units]. */
    var unit: Units
        get() = units
        set(value) {
            units = value
        }

    /** Whether the base line is drawn ([isBaseEnabled]). */
    val hasStroke: Boolean
        get() = isBaseEnabled

    /** Whether symbols are drawn along the line ([isSymbolEnabled]). */
    val isPatterned: Boolean
        get() = isSymbolEnabled

    /** Whether the area the line encloses is filled ([isFillEnabled]). */
    val isClipped: Boolean
        get() = isFillEnabled

    /** Round ([Join.ROUND]) or sharp corners of the line. */
    fun setRounded(rounded: Boolean) {
        join = if (rounded) Join.ROUND else Join.MITER
    }

    /** The line closes a filled area: it is drawn as a line only, without start and end markers. */
    fun isLineOnly(): Boolean = isFillEnabled

    /** The line is coloured by a value of its points ([coloring] is not SIMPLE). */
    fun hasSlope(): Boolean = coloring != Coloring.SIMPLE

    /** The line is coloured by the change between points ([Coloring.BY_SPEED_CHANGE]), in steps. */
    fun hasSteps(): Boolean = coloring == Coloring.BY_SPEED_CHANGE

    /** Whether the line has its outline ([isOutlineEnabled]). */
    val isSolid: Boolean
        get() = isOutlineEnabled

    /** Colour of the base line ([color]). */
    val lineColor: Int
        get() = color

    /** Colour of the symbols ([symbolColor]). */
    val selectedColor: Int
        get() = symbolColor

    /** Value of the track the line is coloured by ([coloring]). */
    val mode: Coloring
        get() = coloring

    /** Whether the symbols along the line are shown: a preview hides them by setting false. */
    var state: Boolean
        get() = isSymbolEnabled
        set(value) {
            isSymbolEnabled = value
        }

    /** Parameter of the colouring under [key], "" when unset. */
    fun normalize(key: String): String = getValue(key) ?: ""

    /** A copy of this style for an editor to change (made through its stored form). */
    val styleBase: SerializableBase?
        get() = getCopy()

    companion object {
        /** Keys of the colouring's parameters as the line painter names them: manual flag, limits. */
        const val altitudeTitle = "altitude_manual"
        const val altitudeMin = "altitude_min"
        const val altitudeMax = "altitude_max"
        const val slopeTitle = "slope_manual"
        const val slopeMin = "slope_min"
        const val slopeMax = "slope_max"

        private const val DEFAULT_COLOR = 0xFF0000FF.toInt()
        private const val DEFAULT_OUTLINE_COLOR = 0xFF000000.toInt()
        private const val DEFAULT_FILL_COLOR = 0x400000FF

        /** Lower limit of the altitude colouring, in metres. */
        const val KEY_MIN = "altitude_min"

        /** Upper limit of the altitude colouring, in metres. */
        const val KEY_MAX = "altitude_max"

        /** "true" when the altitude limits are set by hand, not taken from the track. */
        const val KEY_ALTITUDE = "altitude_manual"

        /** Lower limit of the slope colouring, in hundredths of a percent. */
        const val KEY_SLOPE_MIN = "slope_min"

        /** Upper limit of the slope colouring, in hundredths of a percent. */
        const val KEY_SLOPE_MAX = "slope_max"

        /** "true" when the slope limits are set by hand, not taken from the track. */
        const val KEY_SLOPE = "slope_manual"

        /** "true" once the limits were taken from the track. */
        const val KEY_LIMITS_SET = "limits_set"

        /** Altitude limits taken from the track. */
        const val KEY_MIN_ALTITUDE = "track_altitude_min"
        const val KEY_MAX_ALTITUDE = "track_altitude_max"

        /** Size of the pattern symbols: as a share of the width, raw, or a progress position. */
        const val KEY_PERCENT = "symbol_percent"
        const val KEY_RAW = "symbol_raw"
        const val KEY_PROGRESS = "symbol_progress"
        const val KEY_SYMBOL_SIZE = "symbol_size"
    }
}
