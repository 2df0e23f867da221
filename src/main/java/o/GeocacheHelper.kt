package o

import android.graphics.Bitmap
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of a geocache's data in the map popup of its point.
 */
object GeocacheHelper {

    /** Largest container size code. */
    private const val MAX_SIZE = 5

    /**
     * Fill [container] with one row per log of [data], at most [maxRows] rows.
     */
    fun fillLogs(container: LinearLayout, data: EventData, maxRows: Int) {
        container.removeAllViews()
        for (log in data.logs.take(maxRows)) {
            val row = TextView(container.context)
            row.text = log.toString()
            row.maxLines = 1
            container.addView(row)
        }
    }

    /** Picture of a container size code: as many dots filled as the size. */
    fun getSizeIcon(container: Int): Bitmap = RatingIcons.dots(container.toFloat(), MAX_SIZE)
}
