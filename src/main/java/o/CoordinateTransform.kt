package o

import kotlin.math.abs

/**
 * Transforms coordinates with a projection transformer and a map viewport.
 *
 * @param transformer projection transformer
 * @param viewport   viewport of the map
 */
open class CoordinateTransform(
    /**
     * Projection transformer
     */
    val transformer: ProjTransformer,
    /**
     * Viewport, to be able to calculate from geo/map coordinates to
     * screen coordinates and vice versa.
     */
    val viewport: MapViewport
) {

    /** Name of transformer */
    private val name: String = transformer.name
    /** Summary of transformer */
    val summary: String = transformer.description

    /**
     * Constructor that will init transformer and local viewport under one call.
     *
     * @param calibration     calibration to source data
     */
    constructor(calibration: Calibration) : this(
        CrsHelper.projectionName(),
        calibration.projection,
        calibration.viewport
    )

    /**
     * Constructor that creates the transformer from two projection definitions.
     *
     * @param projExport           first projection definition
     * @param projImport           second projection definition
     */
    constructor(
        projExport: String,
        projImport: String,
        viewport: MapViewport
    ) : this(
        AppContext.transformerFactory
            .create(projExport, projImport), viewport
    )

    /**
     * Computed once, on first access. Two points 0.2 apart on each axis around the sample are
     * projected and mapped. If they end up 20 and 10 map units apart, scale is (100 + 50) / 2 =
     * 75.
     */
    val scale: Double by lazy {
        // get source
        val src = inverse(viewport.sample(5))

        // get other two reference points
        val eastPt = transformPoint(src.x - 0.1, src.y + 0.1)
        val northPt = transformPoint(src.x + 0.1, src.y - 0.1)

        // average change of map coordinates over a 0.2 step on both axes
        (abs(northPt.x - eastPt.x) / 0.2 + abs(northPt.y - eastPt.y) / 0.2) / 2.0
    }

    fun forward(x: Double, y: Double): Geometry2.Point {
        val p = Geometry2.Point(x, y)
        // The result is whatever this call leaves in p.
        ProjectionStrings.forward(transformer, p)
        return p
    }

    fun forward(xx: DoubleArray, yy: DoubleArray) {
        forward(xx, yy, 0, xx.size)
    }

    fun forward(xx: DoubleArray, yy: DoubleArray, start: Int, len: Int) {
        // The transformer takes the count before the start index, the reverse of this method's
        // order.
        transformer.transform(ProjectionData(xx, yy, null), len, start)
    }

    fun forwardInterleaved(srcPts: DoubleArray, destPts: DoubleArray) {
        // With an odd size the last value is ignored. destPts needs at least 2 * cnt entries.
        val cnt = srcPts.size / 2
        val xx = DoubleArray(cnt)
        val yy = DoubleArray(cnt)
        // The values are copied out before the transform, so srcPts and destPts may be the same
        // array.
        for (pi in 0..<cnt) {
            xx[pi] = srcPts[pi shl 1]
            yy[pi] = srcPts[(pi shl 1) + 1]
        }
        transformer.transform(ProjectionData(xx, yy, null), cnt, 0)
        for (pi in 0..<cnt) {
            destPts[pi shl 1] = xx[pi]
            destPts[(pi shl 1) + 1] = yy[pi]
        }
    }

    fun inverse(pt: Geometry2.Point): Geometry2.Point {
        return inverse(pt.x, pt.y)
    }

    fun inverse(x: Double, y: Double): Geometry2.Point {
        val p = Geometry2.Point(x, y)
        ProjectionStrings.inverse(transformer, p)
        return p
    }

    fun inverse(xx: DoubleArray, yy: DoubleArray, start: Int, len: Int) {
        transformer.inverse(ProjectionData(xx, yy, null), len, start)
    }

    fun inverseInterleaved(srcPts: DoubleArray, destPts: DoubleArray) {
        val cnt = srcPts.size / 2
        val xx = DoubleArray(cnt)
        val yy = DoubleArray(cnt)
        for (pi in 0..<cnt) {
            xx[pi] = srcPts[pi shl 1]
            yy[pi] = srcPts[(pi shl 1) + 1]
        }
        transformer.inverse(ProjectionData(xx, yy, null), cnt, 0)
        for (pi in 0..<cnt) {
            destPts[pi shl 1] = xx[pi]
            destPts[(pi shl 1) + 1] = yy[pi]
        }
    }

    /** Projected points at the map pixels of [srcPts] (x, y pairs) into [destPts] (see [MapViewport.toGeo]). */
    fun pixelsToProjected(srcPts: DoubleArray, destPts: DoubleArray) {
        for (pi in 0..<srcPts.size / 2) {
            val p = viewport.toGeo(srcPts[pi shl 1], srcPts[(pi shl 1) + 1])
            destPts[pi shl 1] = p.x
            destPts[(pi shl 1) + 1] = p.y
        }
    }

    fun mapPoint(x: Double, y: Double): Geometry2.Point {
        return Geometry2.Point(viewport.mapX(x, y), viewport.mapY(x, y))
    }

    fun transformPoint(x: Double, y: Double): Geometry2.Point {
        val p1 = forward(x, y)
        return mapPoint(p1.x, p1.y)
    }

    fun transformAndMap(xx: DoubleArray, yy: DoubleArray) {
        forward(xx, yy, 0, xx.size)
        // Works in place. Both mapped values are computed before either is stored, because mapY
        // still needs the original x.
        for (pi in xx.indices) {
            val mx = viewport.mapX(xx[pi], yy[pi])
            val my = viewport.mapY(xx[pi], yy[pi])
            xx[pi] = mx
            yy[pi] = my
        }
    }

    fun inverseFromScreen(x: Double, y: Double): Geometry2.Point {
        // first get screen point to map coordinates
        val pointMap = viewport.toGeo(x, y)

        // now transform to geo coordinates
        return inverse(pointMap)
    }

    /**
     * Works in place. Screen values become map values first and are then inversely projected. srcY
     * must be at least as long as srcX.
     */
    fun mapAndInverse(srcX: DoubleArray, srcY: DoubleArray) {
        for (pi in srcX.indices) {
            val mapPt = viewport.toGeo(srcX[pi], srcY[pi])
            srcX[pi] = mapPt.x
            srcY[pi] = mapPt.y
        }
        inverse(srcX, srcY, 0, srcX.size)
    }

    fun mapArrays(x: DoubleArray, y: DoubleArray) {
        viewport.mapArrays(x, y)
    }

    /** Geographic point of the projected point [x], [y] (same as [inverse]). */
    fun toGeo(x: Double, y: Double): Geometry2.Point = inverse(x, y)

    /** Map pixel of the geographic point [x], [y] (same as [transformPoint]). */
    fun locate(x: Double, y: Double): Geometry2.Point = transformPoint(x, y)

    /** Geographic point at the map pixel [x], [y] (same as [inverseFromScreen]). */
    fun fromPixels(x: Double, y: Double): Geometry2.Point = inverseFromScreen(x, y)

    /** Place of the map's pixel [x], [y] (see [fromPixels]). */
    fun toLocation(x: Float, y: Float): Geometry2.Location =
        fromPixels(x.toDouble(), y.toDouble()).let { Geometry2.Location(it.y, it.x) }

    fun viewport(): MapViewport = viewport

    fun projTransformer(): ProjTransformer = transformer

    /** Projected point of the location [x], [y] (see [forward]). */
    fun project(x: Double, y: Double): Geometry2.DoublePoint {
        val p = forward(x, y)
        return Geometry2.DoublePoint(p.x, p.y)
    }

    /** Location of the projected point [x], [y] (see [inverse]). */
    fun inverseProject(x: Double, y: Double): Geometry2.DoublePoint {
        val p = inverse(x, y)
        return Geometry2.DoublePoint(p.x, p.y)
    }

    /** Projects [count] locations from [start], in place (see [forward]). */
    fun projectRange(xx: DoubleArray, yy: DoubleArray, start: Int, count: Int) = forward(xx, yy, start, count)

    /** Projects the interleaved locations of [src] into [dest] (see [forwardInterleaved]). */
    fun projectArrays(src: DoubleArray, dest: DoubleArray) = forwardInterleaved(src, dest)

    /** Location of a geographic point (x longitude, y latitude). */
    fun toLocation2(point: Geometry2.Point): Location2 = LocationUtils.toLocation(point)

    /** Change of map coordinates per degree at scale 1 (same as [factor]). */
    fun baseScale(): Double = scale

    /** Map pixel of the location [x], [y] (same as [transformPoint]). */
    fun toMap(x: Double, y: Double): Geometry2.Point = transformPoint(x, y)

    /** Same as [transformPoint]. */
    fun transform(x: Double, y: Double): Geometry2.Point = transformPoint(x, y)

    /** Coordinate system of the map. */
    fun targetCrs(): String = transformer.projection()

    /** Change of map coordinates per degree (same as [scale]). */
    fun factor(): Double = scale
}
