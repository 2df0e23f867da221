package o
import app.Logger4

/** The style of a point or a track under the name the items give it. */
typealias PolylineStyle = GeoDataStyle

/** The style of a track (line and icon) under the name the track screens and the style editor give it. */
typealias TrackStyle = GeoDataStyle

class GeoDataStyle : SerializableBase {

    constructor() : super()

    /**
     * A null name keeps the empty default.
     */
    constructor(_name: String?) : this() {
        if (_name != null) {
            name = _name
        }
    }

    var lineStyle: LineStyle? = null

    var slot: Slot? = null

    fun slot(): Slot? = slot

    var iconStyle: IconStyle? = null

    var label = ""

    var name = ""

    override fun getVersion(): Int = 2

    /** The stored form of this style (as [getAsBytes]). */
    fun toByteArray(): ByteArray = getAsBytes()

    /** Reads the style from its stored form (as made by [toByteArray]). */
    fun setFromByteArray(bytes: ByteArray) {
        deserialize(bytes)
    }

    val iconUrl: String?
        get() {
            return iconStyle?.url
        }

    /** A new icon style of the icon at [url] in [color] (-1 its own), turned by [heading], scaled by [scale]. */
    fun setIconStyle(url: String?, color: Int, heading: Float, scale: Float) {
        createIconStyle(url ?: "", -1, heading, scale)
        iconStyle!!.setColor(color)
    }

    fun setIcon(_iconUrl: String, scale: Float) {
        createIconStyle(_iconUrl, -1, 0f, scale)
    }

    /**
     * Replaces any existing icon style, then resets its hot spot to the default preset.
     */
    fun createIconStyle(_iconUrl: String, iconId: Int, heading: Float, scale: Float) {
        val st = IconStyle()
        st.url = _iconUrl
        st.iconId = iconId
        st.heading = heading
        st.scaleX = scale
        iconStyle = st

        applyHotSpotPreset(0)
    }

    /**
     * Preset 1 puts the hot spot at fraction (0, 1) and preset 2 at the centre (0.5, 0.5). Any
     * other value uses defaultHotSpot, which is (0.5, 0).
     */
    fun applyHotSpotPreset(_type: Int) {
        val source: IconSource
        if (_type == 1) {
            source = IconSource(
                0.0,
                IconSource.CoordinateUnit.FRACTION, 1.0, IconSource.CoordinateUnit.FRACTION
            )
        } else if (_type == 2) {
            source = IconSource(
                0.5,
                IconSource.CoordinateUnit.FRACTION,
                0.5,
                IconSource.CoordinateUnit.FRACTION
            )
        } else {
            source = defaultHotSpot()
        }

        setIconHotSpot(source)
    }

    fun setIconHotSpot(hotSpot: IconSource) {
        // Without an icon style the hot spot is dropped after a warning.
        if (iconStyle == null) {
            val root = LogCategory.default
            if (root.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(root, "GeoDataStyle"),
                    "setIconStyleHotSpot($hotSpot), initialize IconStyle before settings hotSpot or hotSpot is null!"
                )
            }
            return
        }
        iconStyle!!.source = hotSpot
    }

    fun setLineStyle(color: Int, width: Float) {
        if (lineStyle == null) {
            lineStyle = LineStyle()
        }
        lineStyle!!.color = color
        lineStyle!!.width = width
    }

    fun setLineStyleFlags(_flags: Int) {
        // Only a newly created line style gets its primary flag cleared; an existing one keeps its
        // own.
        if (lineStyle == null) {
            lineStyle = LineStyle()
            lineStyle!!.isPrimaryEnabled = false
        }
        lineStyle?.isEnabled = true
        lineStyle?.style = _flags
    }

    override fun readObject(i: Int, r: ObjectReader) {
        var sListSelector: ExtraStyle? = null
        var placement: Placement? = null
        val line: LineStyle?
        label = r.readString()
        name = r.readString()
        // Version 0 data holds only label and name.
        if (i == 0) return

        // A failure in this block is printed and swallowed; parts read before it stay set.
        try {
            // legacy entry, read and discarded
            if (r.readBoolean()) skip(r)

            if (r.readBoolean()) {
                iconStyle = read(
                    IconStyle::class.java, r
                )
            }

            if (r.readBoolean()) {
                slot =
                    read(Slot::class.java, r)
            }

            if (r.readBoolean()) {
                sListSelector = read(ExtraStyle::class.java, r)
            } else {
                sListSelector = null
            }
            // legacy entry, read and discarded
            if (r.readBoolean()) skip(r)

            if (r.readBoolean()) {
                placement = read(
                    Placement::class.java, r
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // This runs even when neither part was read. For version 2 data that carries a line style,
        // the result is replaced below.
        lineStyle = StateConverter.converter
            .combine(sListSelector, placement)

        if (i >= 2) {
            if (r.readBoolean()) {
                line = LineStyle()
                line.read(r)
                lineStyle = line
            }
        }
    }

    override fun writeObject(w: ObjectWriter) {
        w.writeString(label)
        w.writeString(name)

        // legacy entry, always written as absent
        w.writeBoolean(false)

        if (iconStyle == null) {
            w.writeBoolean(false)
        } else {
            w.writeBoolean(true)
            iconStyle!!.write(w)
        }
        if (slot == null) {
            w.writeBoolean(false)
        } else {
            w.writeBoolean(true)
            slot!!.write(w)
        }

        // legacy entries, always written as absent
        w.writeBoolean(false)
        w.writeBoolean(false)
        w.writeBoolean(false)

        // The three false flags above fill the extra style, legacy and placement slots in
        // readObject order, so reading this data passes two nulls to combine.
        if (lineStyle == null) {
            w.writeBoolean(false)
        } else {
            w.writeBoolean(true)
            lineStyle!!.write(w)
        }
    }

    companion object {
        fun defaultHotSpot(): IconSource {
            val x = IconSource.CoordinateUnit.FRACTION
            val y = IconSource.CoordinateUnit.FRACTION
            return IconSource(0.5, x, 0.0, y)
        }
    }

    /** The line's colour holder (its [LineStyle]: getColor/setColor), null when there is no line style. */
    fun getPaint(): LineStyle? = lineStyle

    /** Width of the style's line (its [lineStyle], made when missing), in pixels. */
    fun setStrokeWidth(width: Int) {
        val line = lineStyle ?: LineStyle().also { lineStyle = it }
        line.width = width.toFloat()
    }

    /** Same as [applyHotSpotPreset]: 1 bottom left, 2 centre, else top centre. */
    fun setAnchorMode(mode: Int) = applyHotSpotPreset(mode)
}
