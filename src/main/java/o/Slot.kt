package o

/**
 * Label part of a [GeoDataStyle], stored with the style behind the icon part. It holds no values
 * of its own yet: it keeps the place of the label style in the stored form.
 */
class Slot : SerializableBase() {

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
    }

    override fun writeObject(w: ByteWriter) {
    }

    // The balloon (KML BalloonStyle) of the style: background colour and text; not stored.
    private var bgColor = -1
    private var balloonText: String? = null

    fun getBackgroundColor(): Int = bgColor

    /** Colour of the label drawn under the point ([getBackgroundColor]); -1 when none is set. */
    fun index(): Int = bgColor

    /** Scale of the label; the label part keeps none, so labels are drawn at full size. */
    /** Opacity of the slot's background (1: opaque). */
    var fillAlpha: Float = 1.0f

    fun alpha(): Float = fillAlpha

    fun setBackgroundColor(color: Int) {
        bgColor = color
    }

    fun getText(): String? = balloonText

    fun setText(text: String?) {
        balloonText = text
    }
}
