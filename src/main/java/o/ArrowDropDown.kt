/*
 * Builds a 24 by 24 dp filled drop-down arrow icon as an ImageVector on the first read of the
 * property, then returns that same cached instance on every later read.
 */
package o

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val Icons.Filled.ArrowDropDown: ImageVector
    get() {
        // Once the vector exists it is returned as is, so the builder below runs only while the
        // cache is still null.
        if (_arrowDropDown != null) {
            return _arrowDropDown!!
        }
        _arrowDropDown = Builder(name = "Filled.ArrowDropDown", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f,
                autoMirror = false).apply {
            path(fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                    strokeLineWidth = 1.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 1.0f, pathFillType = DefaultFillType) {
                // The path draws a downward triangle in the 24-unit viewport: it starts at (7,10),
                // moves to (12,15), then to (17,10), and close() joins back to (7,10).
                moveTo(7.0f, 10.0f)
                lineToRelative(5.0f, 5.0f)
                lineToRelative(5.0f, -5.0f)
                close()
            }
        }.build()
        return _arrowDropDown!!
    }

/**
 * Backing cache for the icon; it stays null until the getter first builds it.
 */
private var _arrowDropDown: ImageVector? = null
