/*
 * Builds a closed four-sided path: it moves to (r, 0), then calls addPolygon with sqrt(2)·r and a
 * quarter-π angle.
 */
package o

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.sqrt

class SquareShape : StarDrawable() {

    override fun buildPath(path: Path, r: Float) {
        path.moveTo(r, 0.0f)
        addPolygon(path, 4, sqrt(2.0f * r * r).toDouble().toFloat(), (PI / 4.0).toFloat())
        path.close()
    }

}
