package o

import kotlin.math.max
import kotlin.math.min

/**
 * An immutable floating-point rectangle defined by its left, top, right and
 * bottom edges. A rectangle whose right edge is not past its left edge, or
 * whose bottom edge is not past its top edge, is considered empty.
 */
data class FloatRect(
  val left: Float,
  val top: Float,
  val right: Float,
  val bottom: Float
) {
  companion object {
    val zero = FloatRect(0f, 0f, 0f, 0f)
  }

  val width get() = right - left
  val height get() = bottom - top

  fun packedSize() = SizePacking.pack(width, height)

  /**
   * Zero width or height counts as empty, which includes zero.
   */
  val isEmpty: Boolean
    get() = left >= right || top >= bottom

  fun offset(by: PackedFloats): FloatRect {
    return FloatRect(
      left + by.x,
      top + by.y,
      right + by.x,
      bottom + by.y
    )
  }

  fun translate(x: Float, y: Float): FloatRect {
    return FloatRect(left + x, top + y, right + x, bottom + y)
  }

  /**
   * Disjoint rectangles give an inverted result, so check isEmpty. For example, (0,0,10,10) with
   * (20,0,30,10) gives (20,0,10,10), width -10.
   */
  fun intersect(r: FloatRect): FloatRect {
    return FloatRect(
      max(left, r.left),
      max(top, r.top),
      min(right, r.right),
      min(bottom, r.bottom)
    )
  }

  fun intersect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
  ): FloatRect {
    return FloatRect(
      max(this.left, left),
      max(this.top, top),
      min(this.right, right),
      min(this.bottom, bottom)
    )
  }

  /**
   * Whether `other` intersects (non-zero area overlap) this rectangle.
   *
   * If the rectangle edges only coincide, the intersection is considered
   * empty and this function returns false.
   */
  fun overlaps(other: FloatRect): Boolean {
    return (right > other.left
      && other.right > left
      && bottom > other.top
      && other.bottom > top)
  }

  fun topLeft() = OffsetPacking.pack(left, top)

  /**
   * For (0,0,10,4) this gives (5,2).
   */
  fun center() = OffsetPacking.pack(
    left + width / 2f,
    top + height / 2f
  )

  fun bottomLeft() = OffsetPacking.pack(left, bottom)

  fun bottomRight() = OffsetPacking.pack(right, bottom)

  /**
   * Left and top edges are inclusive and right and bottom are exclusive, so (10,5) is outside
   * (0,0,10,10).
   */
  fun contains(offset: PackedFloats): Boolean {
    val x = offset.x
    val y = offset.y
    return x >= left && x < right && y >= top && y < bottom
  }

  override fun toString(): String {
    return "Rect.fromLTRB(${left.format(1)}, ${top.format(1)}, ${right.format(1)}, ${bottom.format(1)})"
  }
}
