package o

import android.graphics.Paint

/**
 * Paints of the circles the map draws around the location: the time circles (line, its outline,
 * text, its outline) in their colours and text size, and the distance circles ("flipped": their
 * labels run on the other side of the circle) in theirs, as their settings in [HardwareButtonPrefs]
 * hold them. Read anew on every call, so a changed setting shows at the next draw.
 */
object TextSizer {

    private const val DEFAULT_TEXT_SIZE = 14.0f

    /** Stores the default text size (14) as the time circles' text size. */
    fun timeRingsTextSizeDefault() = AppSettings.put("KEY_S_TIME_RINGS_TEXT_SIZE", DEFAULT_TEXT_SIZE.toString())

    fun linePaint(): Paint = line(timeFg())

    fun outlinePaint(): Paint = outline(timeBg())

    fun textPaint(): Paint = text(timeFg(), timeSize())

    fun textOutlinePaint(): Paint = textOutline(timeBg(), timeSize())

    fun linePaintFlipped(): Paint = line(distanceFg())

    fun outlinePaintFlipped(): Paint = outline(distanceBg())

    fun textPaintFlipped(): Paint = text(distanceFg(), distanceSize())

    fun textOutlinePaintFlipped(): Paint = textOutline(distanceBg(), distanceSize())

    private fun timeFg(): Int = HardwareButtonPrefs.outlineColorA().value()

    private fun timeBg(): Int = HardwareButtonPrefs.outlineColorB().value()

    private fun timeSize(): Float = HardwareButtonPrefs.outlineSize().textSize()

    // the distance circles have their own colours while there is no GPS fix
    private fun distanceFg(): Int = if (GpsSourceManager.isEnabled())
        HardwareButtonPrefs.activeColorA().value()
    else HardwareButtonPrefs.inactiveColorA().value()

    private fun distanceBg(): Int = if (GpsSourceManager.isEnabled())
        HardwareButtonPrefs.activeColorB().value()
    else HardwareButtonPrefs.inactiveColorB().value()

    private fun distanceSize(): Float = HardwareButtonPrefs.labelSize().textSize()

    private fun line(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
        strokeWidth = `access$300`.read(1.5f)
    }

    private fun outline(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
        strokeWidth = `access$300`.read(3.5f)
    }

    private fun text(color: Int, size: Float): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
        textSize = `access$300`.read(size)
    }

    private fun textOutline(color: Int, size: Float): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
        strokeWidth = `access$300`.read(3.0f)
        textSize = `access$300`.read(size)
    }
}
