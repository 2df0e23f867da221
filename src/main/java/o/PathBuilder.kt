/*
 * Declares a path-building contract: absolute and relative move, line, quadratic and cubic
 * commands, plus reset, rewind, close, offsetting, merging another builder, validity checks and
 * adding a Compose PathSegment. It holds no state itself, so implementations own bounds and
 * fillType, which callers can both read and replace.
 */
package o

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.PathSegment

interface PathBuilder {
  val isEmpty: Boolean
  var bounds: Rect
  var fillType: Int

  fun moveTo(x: Float, y: Float)

  fun relMoveTo(x: Float, y: Float)

  fun lineTo(x: Float, y: Float)

  fun relLineTo(x: Float, y: Float)

  fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float)

  fun relQuadTo(x1: Float, y1: Float, x2: Float, y2: Float)

  fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float)

  fun relCubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float)

  fun reset()

  fun rewind()

  fun close()

  fun offsetBy(offset: Long)

  fun addFrom(path: PathBuilder, offset: Long)

  fun isValid(): Boolean

  fun connects(first: PathBuilder, second: PathBuilder, priority: Int): Boolean

  fun addSegment(pathSegment: PathSegment)
  companion object
}
