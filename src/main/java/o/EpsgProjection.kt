package o

import java.util.Locale

/**
 * Projection of a coordinate system given by its EPSG [code] and proj4 [definition]: a location
 * (latitude, longitude in WGS 84) is written as its easting and northing there, two decimals.
 */
class EpsgProjection(code: Int, name: String, private val definition: String) :
    CoordinateProjections.Projection(code, name, "", "") {

    init {
        supported = true
    }

    override fun appendTo(stringbuilder: StringBuilder, first: Double, second: Double, flag: Boolean) {
        val x = doubleArrayOf(second)
        val y = doubleArrayOf(first)
        AppContext.projectionFactory().create(CrsHelper.WGS84, definition).transform(ProjectionData(x, y, null))
        stringbuilder.append(String.format(Locale.US, "%.2f", x[0]))
        stringbuilder.append(if (flag) "<br />" else ", ")
        stringbuilder.append(String.format(Locale.US, "%.2f", y[0]))
    }
}
