package o

/**
 * Default styles of the points of a map selection (the point dialog hands them to SelectionPointRenderer).
 */
object Paints {

    val defaults = Defaults()

    /** The paints under the name the track layer (o/TrackMarksLayer.kt) reads them. */
    @JvmStatic
    val instance: Paints = this

    private val selection = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.STROKE
    }

    /** Circle around the selected point of a track. */
    fun selectionPaint(): android.graphics.Paint = selection

    private val centerLine = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.STROKE
        strokeWidth = 1.0f
    }

    /** Thin line along the middle of a guided track. */
    fun centerLinePaint(): android.graphics.Paint = centerLine

    /** Paints of a track being guided along: its passed part, the part ahead (with border), the rest. */
    class PaintSet(private val width: Float) {
        private fun line(color: Int, w: Float) = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            style = android.graphics.Paint.Style.STROKE
            strokeCap = android.graphics.Paint.Cap.ROUND
            strokeJoin = android.graphics.Paint.Join.ROUND
            this.color = color
            strokeWidth = w
        }
        private val passed = line(android.graphics.Color.GRAY, width)
        private val current = line(android.graphics.Color.rgb(0x1E, 0x88, 0xE5), width)
        private val currentBorder = line(android.graphics.Color.WHITE, width / 4.0f)
        private val remaining = line(android.graphics.Color.rgb(0x90, 0xCA, 0xF9), width)

        fun passed(): android.graphics.Paint = passed
        fun current(): android.graphics.Paint = current
        fun currentBorder(): android.graphics.Paint = currentBorder
        fun remaining(): android.graphics.Paint = remaining

        /** Night mode darkens the parts ahead. */
        fun setNight(night: Boolean) {
            current.alpha = if (night) 0xB0 else 0xFF
            remaining.alpha = if (night) 0xB0 else 0xFF
        }
    }

    private val guide = PaintSet(12.0f)
    private val thinGuide = PaintSet(5.0f)

    fun guidePaints(): PaintSet = guide

    fun thinGuidePaints(): PaintSet = thinGuide

    /** Sets the guided track's paints for the frame: the set used ([thin]) and night mode. */
    fun configure(thin: Boolean, nightMode: Boolean) {
        (if (thin) thinGuide else guide).setNight(nightMode)
    }

    class Defaults {
        /** Style of the selection's line (points that are not selected take its colour). */
        fun lineStyle(): LineStyle = LineStyle().apply { color = SelectionColors.lineColor }

        /** Style of the selected points. */
        fun pointStyle(): LineStyle = LineStyle().apply { color = SelectionColors.pointColor }
    }
}
