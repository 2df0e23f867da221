/*
 * Converts coordinate arrays in place between two projection systems given as definition strings.
 * Each forward transform runs three steps on a ProjectionData: the source system projects inverse,
 * the destination system moves the points from the source over a count and offset, and the
 * destination projects forward. The inverse direction swaps the two roles. Every wrapper method
 * funnels into transform or transformInverse, under one lock shared by all instances.
 */
package o

import org.proj4.Projections

/**
 * A definition containing "latlong" or "longlat" gets a LatLonProjection, and any other gets a
 * Proj4Projection; both are built once, when the transformer is created.
 */
open class ProjTransformer(val srcProj:String, val destProj:String) {
    private val srcProjection : Projections = if (srcProj.contains("latlong") || srcProj.contains("longlat"))
        LatLonProjection(srcProj) else Proj4Projection(srcProj)
    private val destProjection : Projections = if (destProj.contains("latlong") || destProj.contains("longlat"))
        LatLonProjection(destProj) else Proj4Projection(destProj)

    @JvmOverloads
    open fun transform(data :ProjectionData, pointCount:Long = data.size.toLong(), offset:Int=0) {
        // The lock lives in the companion object, so calls on different transformers also wait on
        // each other; allocateZ inside it writes a static scratch array.
        synchronized(lock) {
            data.allocateZ()
            srcProjection.projectInverse(data)
            // The defaults cover every point: size 5 gives count 5 from offset 0. pointCount is
            // narrowed back to Int here.
            destProjection.transformPoints(srcProjection, data, offset.toLong(), pointCount.toInt())
            destProjection.projectForward(data)
        }
    }
    @JvmOverloads
    open fun transformInverse(data :ProjectionData, pointCount:Long = data.size.toLong(), offset:Int=0) {
        synchronized(lock) {
            data.allocateZ()
            destProjection.projectInverse(data)
            srcProjection.transformPoints(destProjection, data, offset.toLong(), pointCount.toInt())
            srcProjection.projectForward(data)
        }
    }

    /** Transforms [count] points from [offset] (the count given as an Int). */
    fun transform(data :ProjectionData, count:Int, offset:Int) {
        transform(data, count.toLong(), offset)
    }

    /** Transforms [count] points from [offset] back to the source system. */
    fun inverse(data :ProjectionData, count:Int, offset:Int) {
        transformInverse(data, count.toLong(), offset)
    }

    /** System the points are transformed to. */
    fun projection(): String = destProj

    /** Name of this transformer: its two systems. */
    val name: String
        get() = "$srcProj -> $destProj"

    /** Summary of this transformer. */
    val description: String
        get() = "ProjTransformer[src: $srcProj, dest: $destProj]"

    fun transformAll(data :ProjectionData) {
        transform(data)
    }

    fun transformInverseAll(data :ProjectionData) {
        transformInverse(data)
    }

    fun forward(data :ProjectionData) {
        transform(data)
    }

    fun inverse(data :ProjectionData) {
        transformInverse(data)
    }

    /** Transforms one point in place. */
    fun transformPoint(point: Geometry4.Point) {
        // z is passed as null, so allocateZ supplies a zeroed height from the shared scratch
        // array.
        val data = ProjectionData(doubleArrayOf(point.x), doubleArrayOf(point.y), null)
        transform(data)
        point.x = data.x[0]
        point.y = data.y!![0]
    }

    /** Transforms one point in place back to the source system. */
    fun transformPointInverse(point: Geometry4.Point) {
        val data = ProjectionData(doubleArrayOf(point.x), doubleArrayOf(point.y), null)
        transformInverse(data)
        point.x = data.x[0]
        point.y = data.y!![0]
    }

    companion object {
        private val lock = Any()
    }

}
