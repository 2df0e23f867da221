/*
 * Pairs each point shape with a string resource and a function that builds an origin-centred Path
 * of a given size; toBitmap fills that path with a default Paint on a new square bitmap of the
 * default icon size.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.dradenia.locus.core.gis.R
import kotlin.math.min

enum class PointShape(
  val stringRes: Int,
  val shape: (size: Float) -> Path
) {
  CIRCLE(
    R.string.point_shape_circle,
    PointShapeCircle
  ),
  SQUARE(
    R.string.point_shape_square,
    PointShapeSquare
  ),
  TRIANGLE(
    R.string.point_shape_triangle,
    PointShapeTriangle
  ),
  STAR(
    R.string.point_shape_star,
    PointShapeStar
  ),
  CROSS(
    R.string.point_shape_cross,
    PointShapeCross
  ),
  X(
    R.string.point_shape_x,
    PointShapeX
  );

  /**
   * Convert point shape definition into bitmap.
   * @return prepared bitmap for this shape
   */
  fun toBitmap(): Bitmap {
    val bmp = Bitmap.createBitmap(
      IconSize.DEFAULT.pixels,
      IconSize.DEFAULT.pixels,
      Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bmp)
    // The size is the smaller bitmap side, so the shape spans the bitmap.
    val path = this.shape.invoke(
      min(bmp.width, bmp.height).toFloat()
    )
    // Moves the origin-centred path to the bitmap centre.
    path.offset(
      bmp.width / 2.0f,
      bmp.height / 2.0f
    )
    canvas.drawPath(path, Paint())
    return bmp
  }
}
