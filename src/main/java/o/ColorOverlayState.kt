/*
 * Captures a chosen subset of the measure state (the track point, the map zoom, the overlay mode,
 * and the overlay style with its two values) and restores it later. The secondary constructor
 * copies only the parts whose flags are true, and applyTo writes back only the non-null parts.
 * writeObject and readObject store each part behind a presence flag, so a snapshot round-trips in
 * version 2 form.
 */
package o

import o.OverlaySettings.Mode
import o.OverlaySettings.Style

class ColorOverlayState() : Element() {
    var trackPoint: TrackPoint? = null
        private set
    var zoom: ZoomValue? = null
        private set
    /**
     * Mode and style stay null unless captured or read. value1 and value2 matter only while style
     * is non-null, because they are captured, applied and stored together with it.
     */
    private var mode: Mode? = null
    private var style: Style? = null
    private var value1: Float = 0.0f
    private var value2: Float = 0.0f

    constructor(state: MeasureState, trackPoint: Boolean = false, zoom: Boolean = false, mode: Boolean = false, style: Boolean = false) : this() {
        if (trackPoint) {
            this.trackPoint = state.overlaySettings().trackPoint()
        }
        if (zoom) {
            this.zoom = state.mapState().zoomValue()
        }
        if (mode) {
            this.mode = state.overlaySettings().mode()
        }
        if (style) {
            this.style = state.overlaySettings().style()
            this.value1 = state.overlaySettings().value1()
            this.value2 = state.overlaySettings().value2()
        }
    }

    fun applyTo(state: MeasureState) {
        trackPoint?.let {
            state.overlaySettings().setTrackPoint(it)
        }
        zoom?.let {
            state.mapState().setZoom(it.value())
        }
        mode?.let {
            state.overlaySettings().setMode(it)
        }
        style?.let {
            state.overlaySettings().setValue1(value1)
            state.overlaySettings().setValue2(value2)
            state.overlaySettings().setStyle(it)
        }
    }

    override fun getVersion(): Int {
        return 2
    }

    override fun readObject(version: Int, reader: ObjectReader) {
        // Data written before version 2 is skipped, so every part stays null and applyTo leaves
        // the state unchanged.
        if (version < 2) return

        // Each part starts with a boolean presence flag, read in the same order that writeObject
        // writes them. Reordering either side would misalign every later read.
        if (reader.readBoolean()) {
            trackPoint = TrackPoint().apply { this.read(reader) }
        }
        if (reader.readBoolean()) {
            zoom = ZoomValue(reader.readInt())
        }
        if (reader.readBoolean()) {
            mode = EnumUtils.enumByNameNoFail(Mode::class.java, reader.readString(), Mode.DISABLED)
        }
        if (reader.readBoolean()) {
            style = EnumUtils.enumByNameNoFail(Style::class.java, reader.readString(), Style.DISABLED)
            value1 = reader.readFloat()
            value2 = reader.readFloat()
        }
    }

    override fun writeObject(writer: ObjectWriter) {
        // An absent part is written as false alone, and a present part as true followed by its
        // value.
        trackPoint?.let {
            writer.writeBoolean(true)
            writer.writeStorable(it)
        } ?: writer.writeBoolean(false)

        zoom?.let {
            writer.writeBoolean(true)
            writer.writeInt(it.value())
        } ?: writer.writeBoolean(false)

        mode?.let {
            writer.writeBoolean(true)
            writer.writeString(it.name)
        } ?: writer.writeBoolean(false)

        style?.let {
            writer.writeBoolean(true)
            writer.writeString(it.name)
            writer.writeFloat(value1)
            writer.writeFloat(value2)
        } ?: writer.writeBoolean(false)
    }
}
