/*
 * Defines fixed Compose shape presets: rounded rectangles with equal corner radii, and variants
 * that round only the top or only the end corners. Each shape is built once, when the object is
 * first accessed, and every caller shares that instance.
 */
package o

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

object CornerPresets {
    private val cornerNone = RectangleShape
    /**
     * CircleShape rounds each corner by half the shape's size, giving a circle or pill.
     */
    private val cornerFull = CircleShape
    val corner28 = RoundedCornerShape(CornerSize(28.dp))
    val corner16 = RoundedCornerShape(CornerSize(16.dp))
    val corner12 = RoundedCornerShape(CornerSize(12.dp))
    val corner8 = RoundedCornerShape(CornerSize(8.dp))
    val corner4 = RoundedCornerShape(CornerSize(4.dp))


    /**
     * RoundedCornerShape takes corners in the order top-start, top-end, bottom-end, bottom-start,
     * so only the two top corners are rounded here.
     */
    private val cornerTop28 = RoundedCornerShape(
        CornerSize(28.dp),
        CornerSize(28.dp),
        CornerSize(0.dp),
        CornerSize(0.dp)
    )

    private val cornerTop16 = RoundedCornerShape(
        CornerSize(16.dp),
        CornerSize(16.dp),
        CornerSize(0.dp),
        CornerSize(0.dp)
    )

    private val cornerTop4 = RoundedCornerShape(
        CornerSize(4.dp),
        CornerSize(4.dp),
        CornerSize(0.dp),
        CornerSize(0.dp)
    )

    /**
     * Rounds top-end and bottom-end and leaves the start edge square; in right-to-left layouts the
     * rounded side moves to the left.
     */
    private val cornerEnd16 = RoundedCornerShape(
        CornerSize(0.dp),
        CornerSize(16.dp),
        CornerSize(16.dp),
        CornerSize(0.dp)
    )
}
