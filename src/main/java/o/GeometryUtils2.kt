package o

import app.Logger4
import com.dradenia.locus.core.R
import java.io.InvalidObjectException
import kotlin.math.max
import kotlin.math.min

object GeometryUtils2 {

    const val SEGMENTS = 8

    /**
     * Cached transformer for latest requested coordinate systems. Only 1 entry is cached.
     */
    private var cache: Triple<Int, Int, ProjTransformer>? = null

    /**
     * Prepared reusable buffers for coordinates transformation.
     */
    private var xBuffer = DoubleArray(0)
    private var yBuffer = DoubleArray(0)

    /**
     * Convert map area into geometry container.
     */
    fun RectD.toPolygon(): GeometryContainer {
        val left = this.left
        // Max and min pick the edges, so rectangles with either vertical orientation give the same
        // ring.
        val top = max(this.bottom, this.top)
        val right = this.right
        val bottom = min(this.bottom, this.top)

        // create coordinates
        // create top edge, with an extra point at 0 if the area crosses it
        val coords = mutableListOf<Coordinate>()
        coords.add(Coordinate(left, top))
        // A vertex is added at x = 0 when the area spans it. For left -10 and right 20 the ring is
        // (-10,top),(0,top),(20,top),(20,bottom),(0,bottom),(-10,bottom),(-10,top).
        if (left < 0.0 && right > 0.0) {
            coords.add(Coordinate(0.0, top))
        }

        // create part of right edge
        coords.add(Coordinate(right, top))

        // create bottom edge, with an extra point at 0 if the area crosses it
        coords.add(Coordinate(right, bottom))
        if (left < 0.0 && right > 0.0) {
            coords.add(Coordinate(0.0, bottom))
        }

        // create part of left edge
        coords.add(Coordinate(left, bottom))
        // Repeating the first point closes the ring.
        coords.add(Coordinate(left, top))

        // build polygon
        return CoordinateConverter().convert(coords.toTypedArray())
    }

    /**
     * Convert to internal geospatial data structure.
     */
    fun Geometry.convertToGeoData(): RecordBase? {
        if (size() == 0) {
            Logger4.w("convertToGeoData($this), empty geometry")
            return null
        }

        // process envelope
        if (this is MapContext || this is Envelope) {
            // Map contexts and envelopes collapse to one unnamed point record at their centroid.
            return ProfileRecord("", Location2(centroid().latitude(), centroid().longitude()))
        }

        // check supported geometry types
        val supported = when (this) {
            is LineStringGeometry -> true
            is GeometryGroup -> true
            is GeometryContainer -> true
            is MultiPolygonGeometry -> true
            else -> false
        }
        if (!supported) {
            // Unsupported types throw rather than return null, unlike the empty case above.
            throw InvalidObjectException("Unsupported geometry $this")
        }

        // convert geometry
        val builder = RecordBuilder(TrackRecord())
        coordinates().forEach { gf ->
            val loc = Location2(gf.y, gf.x)
            builder.add(loc)
        }
        return builder.build()
    }

    /**
     * Transform provided geometry between two coordinates systems.
     * @param gt source geometry.
     * @param crsCodeFrom coordinate system code of provided geometry.
     * @param crsCodeTargets required target coordinate system code.
     * @param singleThreaded if true, provided geometry is transformed directly, otherwise its copy.
     */
    fun transform(
            gt: Geometry,
            crsCodeFrom: Int,
            crsCodeTargets: Int,
            singleThreaded: Boolean
    ): Geometry = synchronized(this) {
        // check if transformation is needed
        if (crsCodeFrom == crsCodeTargets) {
            // The whole call holds a lock on this object because the cache and buffers are shared.
            // Equal codes return the input itself, even when a copy was requested.
            return gt
        }

        // convert geometry into coordinate data set
        val source = if (singleThreaded) {
            gt
        } else {
            gt.copy()
        }
        val geoSet = source.coordinates()

        // adapt size of buffers
        if (xBuffer.size < geoSet.size) {
            xBuffer = DoubleArray(geoSet.size) { 0.0 }
            yBuffer = DoubleArray(geoSet.size) { 0.0 }
        }
        geoSet.forEachIndexed { index, gf ->
            xBuffer[index] = gf.x
            yBuffer[index] = gf.y
        }

        // try to load transformer
        var trans: ProjTransformer? = null
        // Only one transformer is cached. Alternating between two code pairs rebuilds it on every
        // call.
        cache?.let {
            if (it.first == crsCodeFrom && it.second == crsCodeTargets) {
                trans = it.third
            }
        }
        if (trans == null) {
            // Throws if either code has no projection definition.
            val crsCodeFromStr = CrsHelper.crsManager.repository!!.projDefinition(crsCodeFrom)!!
            val crsCodeTargetStr = CrsHelper.crsManager.repository!!.projDefinition(crsCodeTargets)!!
            trans = ProjTransformer(crsCodeFromStr, crsCodeTargetStr)
            cache = Triple(crsCodeFrom, crsCodeTargets, trans!!)
        }

        // calculate transformation
        val coordSet = ProjectionData(xBuffer, yBuffer, null)
        // Results are written back into the same buffers.
        trans!!.transform(coordSet, geoSet.size.toLong())

        // copy results
        geoSet.forEachIndexed { index, gf ->
            gf.x = xBuffer[index]
            gf.y = yBuffer[index]
        }

        return source
    }

    /**
     * Get approximate bounding box for specified geometry.
     */
    fun Geometry.toBoundingBox(): BoundingBox? {
        // read inner geometry
        val gt = innerGeometry()
        if (gt == null || gt.size() == 0) {
            Logger4.d("getBBox($this), invalid geometry")
            return null
        }
        val gtInner = if (gt.size() == 1) {
            // A single-point geometry is expanded by 300.0 so the box gets a non-zero extent.
            JtsGeometryUtils.expand(gt, 300.0, true)
        } else {
            gt
        }
        val bbox = BoundingBox(0)
        gtInner.coordinates().forEach {
            bbox.extend(it.x, it.y)
        }
        return bbox
    }

    /**
     * Read geometry from provided input reader.
     */
    fun readGeometry(r: ObjectReader): Geometry? {
        try {
            // Reads the length prefix written by writeGeometry, then that many bytes. Any failure
            // is logged and yields null.
            val buffer = r.readBytes(r.readInt())
            return Geometry.fromWkb(buffer)
        } catch (e: Exception) {
            Logger4.e(e, "readGeometry($r)")
        }
        return null
    }

    /**
     * Write geometry into provided output writer.
     */
    fun writeGeometry(gt: Geometry, v: ObjectWriter) {
        val buffer = gt.toWkb()
        v.writeInt(buffer.size)
        v.writeBytes(buffer)
    }

    fun currentLocation(): Location2 {
        val lastKnownLocation = LocationTracker.instance.getLastLocation(true)
        // The last known location is used only when sorting is set to fixed GPS and a location
        // exists. Otherwise the fallback location is returned.
        return if (HardwareButtonPrefs.dataSortBy.resolveValue().toInt() == ResourceUtils.getInt(R.integer.VALUE_DATA_SORT_BY_FIXED_GPS) && lastKnownLocation != null) {
            lastKnownLocation
        } else MapControl.getCenter()
    }
}
