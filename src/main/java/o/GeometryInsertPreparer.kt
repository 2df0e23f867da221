package o

import o.GeometryType

object GeometryInsertPreparer {
    /**
     * Returns the geometry in the form required by [geometryType], wrapping a single geometry into
     * its multi counterpart where needed, or null if the geometry cannot be stored as that type.
     */
    fun prepareGeometryForInsert(geometry: Geometry, geometryType: GeometryType?, resultType: Int, startAt: Int, limit: Int): Geometry? {
        // Already-multi values pass through unchanged, and a single geometry is wrapped into a
        // one-element multi geometry. Any other type yields null.
        val res: Geometry? = when (geometryType) {
            GeometryType.POINT -> geometry as? MapContext
            GeometryType.MULTIPOINT -> when (geometry) {
                is Envelope -> geometry
                is MapContext -> GeometryFactory.getInstance().createMultiPoint(arrayOf(geometry)) as Geometry
                else -> null
            }
            GeometryType.LINESTRING -> geometry as? LineStringGeometry
            GeometryType.MULTILINESTRING -> when (geometry) {
                is MultiLineStringGeometry -> geometry
                is LineStringGeometry -> GeometryFactory.getInstance().createMultiLineString(arrayOf(geometry)) as Geometry
                else -> null
            }
            GeometryType.POLYGON -> geometry as? GeometryContainer
            GeometryType.MULTIPOLYGON -> when (geometry) {
                is MultiPolygonGeometry -> geometry
                is GeometryContainer -> GeometryFactory.getInstance().createMultiPolygon(arrayOf(geometry)) as Geometry
                else -> null
            }
            else -> geometry
        }
        // Only the type mismatch is logged. The limit parameter is used only in this message.
        if (res == null) {
            DebugLog.write("prepareGeometryForInsert($geometry, $geometryType, $resultType, $startAt, $limit), unable to prepare geometry for insert")
        }
        // On a mismatch this returns null without calling transform.
        return res?.let {
            GeometryUtils2.transform(it, resultType, startAt, false)
        }
    }

    /**
     * Same transform as for insert, but passes true as the last flag.
     */
    fun prepareGeometry(geometry: Geometry, resultType: Int, startAt: Int) {
        GeometryUtils2.transform(geometry, resultType, startAt, true)
    }
}
