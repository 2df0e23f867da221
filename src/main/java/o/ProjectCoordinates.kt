package o

import java.util.Locale

/**
 * Text of the coordinates [latitude], [longitude] in the coordinate system of [project]: for WGS 84
 * (or a system of unknown definition) as [CoordinatesFormatter.format] gives them, else the
 * easting and northing there in metres, two decimals; with [highlight] as HTML markup, the
 * northing on a line of its own, else both on one line.
 */
fun CoordinatesFormatter.format(project: Project, latitude: Double, longitude: Double,
        highlight: Boolean): CharSequence? {
    val srid = project.projection
    val proj4 = CrsHelper.getManager().findById(srid)?.proj4text
    if (srid == LayerScheme.DEFAULT_CRS || proj4.isNullOrBlank()) {
        return format(latitude, longitude, highlight)
    }

    // transform the location into the project's system
    val x = doubleArrayOf(longitude)
    val y = doubleArrayOf(latitude)
    AppContext.projectionFactory().create(CrsHelper.WGS84, proj4).transform(ProjectionData(x, y, null))
    val east = String.format(Locale.US, "%.2f", x[0])
    val north = String.format(Locale.US, "%.2f", y[0])
    return if (highlight) "$east<br />$north" else "$east, $north"
}
