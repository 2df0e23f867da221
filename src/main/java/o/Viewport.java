/*
 * Maps projected world coordinates onto a pixel area with an origin-pixel margin on every side,
 * and back again. Bounds start empty after reset and grow through extendTo; setSize rescales them
 * around their centre so the world-per-pixel scale survives a resize. toPixel and toPixels apply
 * the linear map with y flipped so maxY lands at the top, while unproject and the corner methods
 * invert it. isValid should hold first, since the maps divide by the spans.
 */
package o;

import android.graphics.Rect;

public class Viewport<T> implements Cloneable {
    private double maxX;
    private double maxY;
    private double minX;
    private double minY;
    private int height;
    private int width;
    /**
     * Pixel margin on each side; the mapped span is the size minus twice this.
     */
    private final int origin;
    private final Projection<T> projection;

    public interface Projection<P> {
        P create(double x, double y);

        void set(double x, double y, P p);

        double getX(P point);

        double getY(P point);

        void toPoint(P projPoint, DoublePair.Mutable point);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public Viewport(Projection<T> proj, int origin) {
        this.projection = proj;
        this.origin = origin;
        reset();
    }

    public T unproject(int x, int y) {
        return createAt(toWorldX(x), toWorldY(y));
    }

    /**
     * The first argument is passed to create as x and the second as y.
     */
    public T createAt(double lat, double lon) {
        return projection.create(lat, lon);
    }

    /**
     * Returns true whenever either dimension differs. With valid bounds and a non-zero new size
     * the centre stays put and each half-span scales by new over old size: x from 0 to 100 at
     * width 200 resized to 400 becomes -50 to 150. Otherwise, including an old width of 0, only
     * the size is stored.
     */
    public boolean setSize(int width, int height) {
        boolean changed = false;
        if (!(this.width == width && this.height == height)) {
            changed = true;
            if (isValid() && width != 0 && height != 0) {
                double coox = (this.maxX + this.minX) / 2.0d;
                double cooy = (this.maxY + this.minY) / 2.0d;
                double deltax = ((this.maxX - this.minX) * ((((double) width) / ((double) this.width)) / 2.0d));
                double deltay = ((this.maxY - this.minY) * ((((double) height) / ((double) this.height)) / 2.0d));
                this.maxX = coox + deltax;
                this.minX = coox - deltax;
                this.maxY = cooy + deltay;
                this.minY = cooy - deltay;
            }
            this.width = width;
            this.height = height;
        }
        return changed;
    }

    // Empty bounds: the first extendTo call sets both min and max.
    public void reset() {
        this.minX = Double.MAX_VALUE;
        this.maxX = -Double.MAX_VALUE;
        this.minY = Double.MAX_VALUE;
        this.maxY = -Double.MAX_VALUE;
    }

    /**
     * A fresh origin object serves as projection scratch. After one point min equals max, so
     * isValid stays false until points differing on both axes are added.
     */
    public void extendTo(double clon, double clat) {
        DoublePair.Mutable in = new DoublePair.Mutable();
        projectPoint(clon, clat, createOrigin(), in);
        if (in.first > this.maxX) {
            this.maxX = in.first;
        }
        if (in.first < this.minX) {
            this.minX = in.first;
        }
        if (in.second > this.maxY) {
            this.maxY = in.second;
        }
        if (in.second < this.minY) {
            this.minY = in.second;
        }
    }

    /**
     * result first holds the projected coordinates, then is overwritten by pixels truncated
     * through an int cast.
     */
    public void toPixel(double lon, double lat, T projTemp, DoublePair.Mutable result) {
        projectPoint(lon, lat, projTemp, result);
        result.first = (double) toPixelX(result.first);
        result.second = (double) toPixelY(result.second);
    }

    public DoublePair.Mutable bottomLeft() {
        DoublePair.Mutable result = new DoublePair.Mutable();
        this.projection.toPoint(unproject(0, this.height), result);
        return result;
    }

    public DoublePair.Mutable bottomRight() {
        DoublePair.Mutable result = new DoublePair.Mutable();
        this.projection.toPoint(unproject(this.width, this.height), result);
        return result;
    }

    public DoublePair.Mutable topRight() {
        DoublePair.Mutable result = new DoublePair.Mutable();
        this.projection.toPoint(unproject(this.width, 0), result);
        return result;
    }

    public DoublePair.Mutable topLeft() {
        DoublePair.Mutable result = new DoublePair.Mutable();
        this.projection.toPoint(unproject(0, 0), result);
        return result;
    }

    /**
     * Uses the extremes of all four corners so the rectangle encloses the view whatever the
     * projection does to its edges. Top takes the smaller second coordinate of the bottom corners
     * and bottom the larger of the top corners, so a y growing upward keeps top no greater than
     * bottom.
     */
    public Rect bounds() {
        DoublePair.Mutable bl = bottomLeft();
        DoublePair.Mutable tr = topRight();
        DoublePair.Mutable br = bottomRight();
        DoublePair.Mutable tl = topLeft();
        int left = TileMath.snap(Math.min(bl.first, tl.first));
        int right = TileMath.snap(Math.max(tr.first, br.first));
        int top = TileMath.snap(Math.min(bl.second, br.second));
        int bottom = TileMath.snap(Math.max(tr.second, tl.second));
        return new Rect(left, top, right, bottom);
    }

    /**
     * Reuses tmp and projTemp for every point; the arrays need at least numPoints entries. Adding
     * 0.5 before the cast rounds non-negative pixels to nearest: 3.6 becomes 4, 3.4 becomes 3.
     */
    public void toPixels(int[] xTiles, int[] yTiles, int[] xResult, int[] yResult, int numPoints, DoublePair.Mutable tmp, T projTemp) {
        for (int ii = 0; ii < numPoints; ii++) {
            toPixel(TileMath.toDouble(xTiles[ii]), TileMath.toDouble(yTiles[ii]), projTemp, tmp);
            xResult[ii] = (int) (tmp.first + 0.5d);
            yResult[ii] = (int) (tmp.second + 0.5d);
        }
    }

    /**
     * False for empty bounds, a zero span on either axis, or a zero size, each of which would
     * leave the pixel maps dividing by zero.
     */
    public boolean isValid() {
        return (this.minX == Double.MAX_VALUE || this.minX == this.maxX || this.minY == this.maxY || this.width == 0 || this.height == 0) ? false : true;
    }

    public void projectPoint(double lon, double lat, T geo, DoublePair.Mutable result) {
        this.projection.set(lon, lat, geo);
        result.first = this.projection.getX(geo);
        result.second = this.projection.getY(geo);
    }

    @Override
    public String toString() {
        return "Coords=" + this.minX + "," + this.minY + "," + this.maxX + "," + this.maxY + " size=" + this.width + "," + this.height;
    }

    public int getWidth() { return this.width; }

    public int getHeight() { return this.height; }

    /**
     * Linear map of minX..maxX onto origin..width-origin: bounds 0 to 100, width 220 and origin 10
     * send x 50 to 50*200/100+10 = 110.
     */
    private int toPixelX(double x) {
        return ((int) (((x - this.minX) * ((double) (this.width - (this.origin * 2)))) / (this.maxX - this.minX))) + this.origin;
    }

    /**
     * Flipped: maxY maps to row origin and minY to height minus origin.
     */
    private int toPixelY(double y) {
        return ((int) (((this.maxY - y) * ((double) (this.height - (this.origin * 2)))) / (this.maxY - this.minY))) + this.origin;
    }

    private double toWorldX(double x) {
        return (((x - ((double) this.origin)) * (this.maxX - this.minX)) / ((double) (this.width - (this.origin * 2)))) + this.minX;
    }

    private double toWorldY(double y) {
        return this.maxY - (((y - ((double) this.origin)) * (this.maxY - this.minY)) / ((double) (this.height - (this.origin * 2))));
    }

    public T createOrigin() {
        return projection.create(0.0d, 0.0d);
    }

    /**
     * The copy shares the same projection instance; copyFrom moves only bounds and size because
     * origin and projection are final.
     */
    public Viewport<T> copy() {
        Viewport<T> ret = new Viewport<>(this.projection, this.origin);
        ret.copyFrom(this);
        return ret;
    }

    public void copyFrom(Viewport<T> other) {
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.minY = other.minY;
        this.maxY = other.maxY;
        this.height = other.height;
        this.width = other.width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Viewport<?> viewport = (Viewport) o;
        // Double.compare makes 0.0 and -0.0 differ here, while hashCode maps both to zero bits, so
        // equal viewports still hash equally.
        if (this.height == viewport.height && this.width == viewport.width && this.origin == viewport.origin && Double.compare(viewport.maxX, this.maxX) == 0 && Double.compare(viewport.maxY, this.maxY) == 0 && Double.compare(viewport.minX, this.minX) == 0 && Double.compare(viewport.minY, this.minY) == 0) {
            return this.projection.equals(viewport.projection);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.origin;
        long minXBits = 0;
        if (this.minX != 0.0d) {
            minXBits = Double.doubleToLongBits(this.minX);
        } else {
            minXBits = 0;
        }

        // Folds the 64 bits to 32 by xoring the high and low halves before the usual multiply by
        // 31.
        result = ((result * 31) + ((int) (minXBits ^ (minXBits >>> 32))));
        long maxXBits = 0;
        if (this.maxX != 0.0d) {
            maxXBits = Double.doubleToLongBits(this.maxX);
        }

        result = ((result * 31) + ((int) (maxXBits ^ (maxXBits >>> 32))));
        long minYBits = 0;
        if (this.minY != 0.0d) {
            minYBits = Double.doubleToLongBits(this.minY);
        }
        result = ((result * 31) + ((int) (minYBits ^ (minYBits >>> 32))));
        long maxYBits = 0;
        if (this.maxY != 0.0d) {
            maxYBits = Double.doubleToLongBits(this.maxY);
        }
        return ((((((result * 31) + ((int) (maxYBits ^ (maxYBits >>> 32)))) * 31) + this.height) * 31) + this.width) * 31 + this.projection.hashCode();
    }
}
