/*
 * Gives StarDrawable a diamond whose four corners sit on the axes.
 */
package icons

import android.graphics.Path
import o.StarDrawable

class DiamondShape : StarDrawable() {

    override fun buildPath(path: Path, width: Float) {
        drawDiamond(path, width)
    }

    fun drawDiamond(path: Path, width: Float) {
        // This is width·√2; width 10 gives about 14.14.
        val diamondSize = Math.sqrt(((width * width) + (width * width)).toDouble()).toFloat()
        path.moveTo(-diamondSize, 0f)
        path.lineTo(0f, -diamondSize)
        path.lineTo(diamondSize, 0f)
        path.lineTo(0f, diamondSize)
        path.lineTo(-diamondSize, 0f)
    }
}
