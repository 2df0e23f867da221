package o

/**
 * Read-only picture of a guidance [ActivityState] at one moment: the current position and
 * movement, the start and end points and an optional note.
 */
data class Snapshot(
    val state: Int,
    val token: Long,
    val label: String,
    val location: Location2,
    val distance: Double,
    val speed: Float,
    val bearing: Float,
    val time: Long,
    val isActive: Boolean,
    val lat: Double,
    val lon: Double,
    val elapsed: Long,
    val start: Point?,
    val end: Point?,
    val note: Note?
) {

    /** A start or end point with its name, direction, distance, time and instruction. */
    data class Point(
        val name: String,
        val location: Location2,
        val direction: TurnDirection,
        val distance: Double,
        val duration: Long,
        val instruction: String
    )

    /** A text note with the distance and time it belongs to. */
    data class Note(
        val text: String,
        val distance: Double,
        val time: Long
    )

    companion object {

        /** Picture of [view] as drawn now, null while it has no size; [background] draws its background too. */
        fun capture(view: android.view.View, background: Boolean): android.graphics.Bitmap? {
            if (view.width <= 0 || view.height <= 0) return null
            val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
            val saved = view.background
            if (!background) view.background = null
            view.draw(android.graphics.Canvas(bitmap))
            if (!background) view.background = saved
            return bitmap
        }
    }
}
