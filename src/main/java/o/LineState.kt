package o

/** The line state under the name the stored styles give it. */
typealias ExtraStyle = LineState

/**
 * Stored state of a drawn line, as older styles keep it beside the placement of the line:
 * width, dashing, symbol pattern, visibility, corner joins, opacity and lock.
 * [StateConverter] turns it, with the placement, into a [LineStyle].
 */
class LineState : SerializableBase() {

    /** Dashing of the line; every value but [NORMAL] names a [LineStyle.DashType]. */
    enum class Dash {
        NORMAL,
        DASHED,
        DOTTED,
        DASH_DOTTED
    }

    /** Corners of the line; each value names a [LineStyle.Join]. */
    enum class Join {
        MITER,
        ROUND,
        BEVEL
    }

    private var width = 3.0f
    private var dash = Dash.NORMAL
    private var pattern = LineStyle.Pattern.DOTTED
    var isVisible = true
        private set
    private var join = Join.ROUND
    private var opacity = 1.0f
    private var locked = false

    fun width(): Float = width

    fun dash(): Dash = dash

    fun pattern(): LineStyle.Pattern = pattern

    fun join(): Join = join

    /** Opacity from 0 (transparent) to 1 (opaque). */
    fun opacity(): Float = opacity

    fun locked(): Boolean = locked

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        width = r.readFloat()
        dash = Dash.values()[r.readInt()]
        pattern = LineStyle.Pattern.values()[r.readInt()]
        isVisible = r.readBoolean()
        join = Join.values()[r.readInt()]
        opacity = r.readFloat()
        locked = r.readBoolean()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeFloat(width)
        w.writeInt(dash.ordinal)
        w.writeInt(pattern.ordinal)
        w.writeBoolean(isVisible)
        w.writeInt(join.ordinal)
        w.writeFloat(opacity)
        w.writeBoolean(locked)
    }
}
