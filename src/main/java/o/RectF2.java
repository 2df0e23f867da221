package o;

/**
 * Rectangle with float edges. Unlike BoundsHolder, its constructors and set() store the edges as
 * given and never sort them.
 */
public class RectF2 {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectF2() {}

    public RectF2(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * A null source gives an all-zero rectangle instead of failing.
     */
    public RectF2(RectF2 pos) {
        if (pos == null) {
            bottom = 0f;
            right = 0f;
            top = 0f;
            left = 0f;
        } else {
            left = pos.left;
            top = pos.top;
            right = pos.right;
            bottom = pos.bottom;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RectF2 rectF = (RectF2) obj;
        if (left != rectF.left) {
            return false;
        }
        if (top != rectF.top) {
            return false;
        }
        if (right != rectF.right) {
            return false;
        }
        return bottom == rectF.bottom;
    }

    @Override
    public int hashCode() {
        // Zero edges add 0, so 0f and -0f hash alike, matching equals(), which compares with ==.
        // Overflow in the int arithmetic wraps silently.
        int result = left != 0 ? Float.floatToIntBits(left) : 0;
        result = 31 * result + (top != 0 ? Float.floatToIntBits(top) : 0);
        result = 31 * result + (right != 0 ? Float.floatToIntBits(right) : 0);
        result = 31 * result + (bottom != 0 ? Float.floatToIntBits(bottom) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    /**
     * @return the horizontal center of the rectangle. This does not check for a valid rectangle
     * (i.e. left <= right)
     */
    public final float centerX() {
        return (left + right) * 0.5f;
    }

    /**
     * @return the vertical center of the rectangle. This does not check for a valid rectangle
     * (i.e. top <= bottom)
     */
    public final float centerY() {
        return (top + bottom) * 0.5f;
    }

    public void set(float l, float t, float r, float b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public void offset(float dx, float dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    /**
     * Grows the box to hold the given position, as {@link #include}.
     */
    public void extend(float x, float y) {
        include(x, y);
    }

    /**
     * Updates bounding box so provided position intersects with it
     */
    public void include(float x, float y) {
        // Works like BoundsHolder.include(): it is correct only while the edges are ordered, and a
        // default instance always keeps the origin inside.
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
}
