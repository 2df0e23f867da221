package o

class MapViewport {

    private var x0 = 0.0;
    private var y0 = 0.0;
    /**
     * With these defaults forward(3, 4) gives (3, -4), and the default inverse maps it back to (3,
     * 4).
     */
    private var laXS = -1.0;
    private var laXC = 0.0;
    private var laYS = -1.0;
    private var laYC = 0.0;

    private var x0inv = 0.0;
    private var y0inv = 0.0;
    private var laXSinv = 1.0;
    private var laXCinv = 0.0;
    private var laYSinv = 1.0;
    private var laYCinv = 0.0;

    private var xMax = 0.0;
    private var yMax = 0.0;

    companion object {
        const val SIZE = 8;
    }

    constructor()

    constructor(x0: Double, y0: Double, laXS: Double, laXC: Double,
                laYS: Double, laYC: Double, xMax: Double, yMax: Double) {
        this.x0 = x0;
        this.y0 = y0;
        this.laXS = laXS;
        this.laXC = laXC;
        this.laYS = laYS;
        this.laYC = laYC;

        this.xMax = xMax;
        this.yMax = yMax;
    }

    /**
     * The inverse coefficients are not derived from the forward ones. Until this is called, the
     * default y-flip inverse stays in place, so callers must keep both sets consistent.
     */
    fun setInverse(x0inv: Double, y0inv: Double, laXSinv: Double, laXCinv: Double,
                   laYSinv: Double, laYCinv: Double) {
        this.x0inv = x0inv;
        this.y0inv = y0inv;
        this.laXSinv = laXSinv;
        this.laXCinv = laXCinv;
        this.laYSinv = laYSinv;
        this.laYCinv = laYCinv;
    }

    fun forwardX(x: Double, y: Double): Double {
        return x0 + (laXC * y) - (laYS * x);
    }

    fun forwardY(x: Double, y: Double): Double {
        return y0 + (laYC * x) + (laXS * y);
    }

    fun forward(x: Double, y: Double): Geometry2.Point {
        val px = forwardX(x, y);
        val py = forwardY(x, y);
        return Geometry2.Point(px, py);
    }

    fun inverse(x: Double, y: Double): Geometry2.Point {
        val ip = Geometry2.Point();
        inverseInto(x, y, ip);
        return ip;
    }

    fun inverseInto(x: Double, y: Double, ip: Geometry2.Point) {
        ip.x = y0inv + (laYCinv * y) + (laXSinv * x);
        ip.y = x0inv + (laXCinv * x) - (laYSinv * y);
    }

    /**
     * Both arrays hold interleaved x,y pairs, e.g. [x0, y0, x1, y1]. They must be non-empty, of
     * even length and the same size. Each pair uses the same formula as inverseInto.
     */
    fun inverseAll(es: DoubleArray, fs: DoubleArray) {
        if(es.size == 0 || es.size % 2 != 0 || es.size != fs.size) {
            throw IllegalArgumentException("Incorrect parameters " +
                    es.toString() + " or " + fs.toString());
        }
        for(step in 0 until (es.size/2)) {
            fs[2*step] = y0inv + laYCinv*es[(2*step)+1] + laXSinv*es[(2*step)];
            fs[(2*step)+1] = x0inv + laXCinv*es[2*step] - laYSinv*es[(2*step)+1];
        }
    }

    /**
     * 1 maps (0, 0), 2 maps (xMax, 0), 3 maps (0, yMax), 4 maps (xMax, yMax) and 5 maps the
     * centre, each through inverse. Any other number throws.
     */
    fun corner(number: Int): Geometry2.Point {
        val p: Geometry2.Point;
        when(number) {
            1 -> p = inverse(0.0, 0.0);
            2 -> p = inverse(xMax, 0.0);
            3 -> p = inverse(0.0, yMax);
            4 -> p = inverse(xMax, yMax);
            5 -> p = inverse(xMax / 2.0, yMax / 2.0);
            else -> {
                throw IllegalArgumentException("Invalid number parameter: " + number);
            }
        }
        return p;
    }

    // CurveFitter fits the forward set pixel -> projected and the inverse set projected -> pixel;
    // forwardX/forwardY take the pixel as (y, x) and inverseInto gives it as (y, x).

    /** Map pixel x of the projected point. */
    fun mapX(x: Double, y: Double): Double = inverse(x, y).y

    /** Map pixel y of the projected point. */
    fun mapY(x: Double, y: Double): Double = inverse(x, y).x

    /** Map pixel x of the projected point (same as [mapX]). */
    fun projectX(x: Double, y: Double): Double = mapX(x, y)

    /** Map pixel y of the projected point (same as [mapY]). */
    fun projectY(x: Double, y: Double): Double = mapY(x, y)

    /** Map pixel of the projected point. */
    fun unproject(x: Double, y: Double): Geometry2.DoublePoint =
        inverse(x, y).let { Geometry2.DoublePoint(it.y, it.x) }

    /** Projected point at the map pixel, written to [output]. */
    fun unproject(x: Double, y: Double, output: Geometry2.Point) {
        output.x = forwardX(y, x)
        output.y = forwardY(y, x)
    }

    /** Projected point at the map pixel. */
    fun toGeo(x: Double, y: Double): Geometry2.Point = forward(y, x)

    /** Projected point of the corner or centre [number] (pixels as [corner] numbers them). */
    fun point(number: Int): Geometry2.Point = when (number) {
        1 -> toGeo(0.0, 0.0)
        2 -> toGeo(xMax, 0.0)
        3 -> toGeo(0.0, yMax)
        4 -> toGeo(xMax, yMax)
        5 -> toGeo(xMax / 2.0, yMax / 2.0)
        else -> throw IllegalArgumentException("Invalid number parameter: " + number)
    }

    /** Same as [point]; 5 is the centre of the map. */
    fun sample(number: Int): Geometry2.Point = point(number)

    /** Projected points [x], [y] become map pixels, in place. */
    fun mapArrays(x: DoubleArray, y: DoubleArray) {
        for (i in x.indices) {
            val mx = mapX(x[i], y[i])
            val my = mapY(x[i], y[i])
            x[i] = mx
            y[i] = my
        }
    }

    override fun toString(): String {
        return "MapViewport [X0: " + x0 + ", Y0: " + y0 +
                ", laXS: " + laXS + ", laXC: " + laXC +
                ", laYS: " + laYS + ", laYC: " + laYC +
                ", X0inv: " + x0inv + ", Y0inv: " + y0inv +
                ", laXSinv: " + laXSinv + ", laXCinv: " + laXCinv +
                ", laYSinv: " + laYSinv + ", laYCinv: " + laYCinv +
                ", xMax: " + xMax + ", yMax: " + yMax + "]";
    }

}
