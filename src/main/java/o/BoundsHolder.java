package o;

/**
 * Rectangle with double edges. The constructors order the edges so left <= right and top <=
 * bottom. The fields are public and can be set in any order, so width() and height() may still
 * come out negative.
 */
public class BoundsHolder {

    public double left;
    public double top;
    public double right;
    public double bottom;

    public BoundsHolder() {}

    public BoundsHolder(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Edges may be passed in either order; for example (10, 5, 2, 1) is stored as (2, 1, 10,
        // 5).
        sort();
    }

    public BoundsHolder(BoundsHolder source) {
        left = source.left;
        top = source.top;
        right = source.right;
        bottom = source.bottom;
        sort();
    }

    @Override
    public int hashCode() {
        // A zero edge adds 0 instead of its bits, so 0.0 and -0.0 hash alike. This matches
        // equals(), which compares with == and treats them as equal.
        long result = left != 0 ? Double.doubleToLongBits(left) : 0;
        result = 31 * result + (top != 0 ? Double.doubleToLongBits(top) : 0);
        result = 31 * result + (right != 0 ? Double.doubleToLongBits(right) : 0);
        result = 31 * result + (bottom != 0 ? Double.doubleToLongBits(bottom) : 0);
        // The cast keeps only the low 32 bits of the combined long.
        return (int) result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BoundsHolder other = (BoundsHolder) obj;
        if (left != other.left) {
            return false;
        }
        if (top != other.top) {
            return false;
        }
        if (right != other.right) {
            return false;
        }
        return bottom == other.bottom;
    }

    @Override
    public String toString() {
        return "RectD(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    /**
     * @return {@code true} if the rectangle has zero width or height, or any of its edges is not
     * a valid number.
     */
    public final boolean isEmpty() {
        // Only an exact zero width or height counts here; a flipped rectangle with a negative
        // width is not reported empty by this test.
        return width() == 0 || height() == 0 ||
                !NumberUtils.isValid(left) ||
                !NumberUtils.isValid(top) ||
                !NumberUtils.isValid(right) ||
                !NumberUtils.isValid(bottom);
    }

    /**
     * @return the rectangle's width. This does not check for a valid rectangle (i.e. left <= right)
     * so the result may be negative.
     */
    public final double width() {
        return right - left;
    }

    /**
     * @return the rectangle's height. This does not check for a valid rectangle (i.e. top <= bottom)
     * so the result may be negative.
     */
    public final double height() {
        return bottom - top;
    }

    /**
     * @return the horizontal center of the rectangle. This does not check for a valid rectangle
     * (i.e. left <= right)
     */
    public final double centerX() {
        return (left + right) * 0.5;
    }

    /**
     * @return the vertical center of the rectangle. This does not check for a valid rectangle
     * (i.e. top <= bottom)
     */
    public final double centerY() {
        return (top + bottom) * 0.5;
    }

    /**
     * Update this Rect to enclose itself and the specified rectangle. If the specified rectangle
     * is empty, nothing is done. If this rectangle (on which union() is being called) is empty,
     * the coordinates of bounds are copied directly over the coordinates of this rectangle.
     *
     * @param l the left edge being unioned with this rectangle
     * @param t the top edge being unioned with this rectangle
     * @param r the right edge being unioned with this rectangle
     * @param b the bottom edge being unioned with this rectangle
     */
    public void union(double l, double t, double r, double b) {
        // Because the comparisons are strict, a zero-size or flipped argument does nothing.
        if ((l < r) && (t < b)) {
            // A zero-size or flipped receiver is replaced rather than merged, so (0, 0, 0, 0)
            // united with (5, 5, 10, 10) gives (5, 5, 10, 10), not (0, 0, 10, 10).
            if ((left < right) && (top < bottom)) {
                if (left > l) {
                    left = l;
                }
                if (top > t) {
                    top = t;
                }
                if (right < r) {
                    right = r;
                }
                if (bottom < b) {
                    bottom = b;
                }
            } else {
                left = l;
                top = t;
                right = r;
                bottom = b;
            }
        }
    }

    /**
     * Update this Rect to enclose itself and the specified rectangle. If the specified rectangle
     * is empty, nothing is done. If this rectangle (on which union() is being called) is empty,
     * the coordinates of bounds are copied directly over the coordinates of this rectangle.
     */
    public void union(BoundsHolder bounds) {
        if (bounds != null && !bounds.isEmpty()) {
            union(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /**
     * Updates bounding box so provided position intersects with it
     */
    public void include(double x, double y) {
        // The else-if moves at most one edge per axis, which is enough only while the edges are
        // ordered. A default instance starts at the origin, so including (5, 5) gives (0, 0, 5,
        // 5).
        if (x < left) {
            left = x;
        } else if (x > right) {
            right = x;
        }
        if (y < top) {
            top = y;
        } else if (y > bottom) {
            bottom = y;
        }
    }

    /**
     * Swap top/bottom or left/right if there are flipped (i.e. left > right or top > bottom).
     * This can be called if the edges are computed separately, and may have crossed over each
     * other. If the width or height are already greater than or equal to 0, then this method
     * takes no action.
     */
    public void sort() {
        if (left > right) {
            double temp = left;
            left = right;
            right = temp;
        }
        if (top > bottom) {
            double temp = top;
            top = bottom;
            bottom = temp;
        }
    }

    /** Smallest x (longitude) of the bounds. */
    public final double getMinX() {
        return Math.min(left, right);
    }

    /** Largest x (longitude) of the bounds. */
    public final double getMaxX() {
        return Math.max(left, right);
    }

    /** Smallest y (latitude) of the bounds. */
    public final double getMinY() {
        return Math.min(top, bottom);
    }

    /** Largest y (latitude) of the bounds. */
    public final double getMaxY() {
        return Math.max(top, bottom);
    }

    /** Bounds of the rectangle {@code rect} (a map item's bounds on the map). */
    public BoundsHolder(android.graphics.RectF rect) {
        this(rect.left, rect.top, rect.right, rect.bottom);
    }
}
