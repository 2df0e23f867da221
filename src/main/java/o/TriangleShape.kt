package o

import android.graphics.Path
import kotlin.math.PI

class TriangleShape : StarDrawable() {

    override fun buildPath(path: Path, radius: Float) {
        // An upright equilateral triangle around the origin. Its corners lie on a circle of twice
        // the radius, so the circle of the radius fits inside it; for example, radius 10 gives
        // corners 20 from the centre.
        val corner = 2.0f * radius
        val offset = (-PI / 2.0).toFloat()
        path.moveTo(0.0f, -corner)
        addPolygon(path, 3, corner, offset)
        path.close()
    }

}
