package o

/** Moves geometries between coordinate systems given by their SRIDs (proj4 texts of the CRS database). */
object CrsTransformer {

    /** Transforms the coordinates of [geometry] from [sourceSrid] to [targetSrid] in place. */
    fun transform(geometry: Geometry?, sourceSrid: Int, targetSrid: Int) {
        if (geometry == null || sourceSrid == targetSrid) return
        val source = proj4(sourceSrid) ?: return
        val target = proj4(targetSrid) ?: return
        val coords = geometry.coordinates()
        if (coords.isEmpty()) return
        val data = ProjectionData(DoubleArray(coords.size) { coords[it].x }, DoubleArray(coords.size) { coords[it].y }, null)
        ProjTransformer(source, target).transform(data)
        coords.forEachIndexed { i, c ->
            c.x = data.x[i]
            c.y = data.y!![i]
        }
    }

    /** A copy of [geometry] transformed from [sourceSrid] to [targetSrid]. */
    fun createTransformed(geometry: Geometry, hint: Any?, sourceSrid: Int, targetSrid: Int, dimension: Int): Geometry =
            geometry.copy().also { transform(it, sourceSrid, targetSrid) }

    private fun proj4(srid: Int): String? =
            if (srid == 4326) CrsHelper.describe() else CrsHelper.getManager().findById(srid)?.proj4text
}
