/*
 * Gives StarDrawable a circle of radius 1.4 × width, centred on the origin.
 */
package icons

import android.graphics.Path
import o.StarDrawable

class CircleShape : StarDrawable() {

    override fun buildPath(path: Path, width: Float) {
        path.addCircle(0f, 0f, 1.4f * width, Path.Direction.CW)
    }
}
