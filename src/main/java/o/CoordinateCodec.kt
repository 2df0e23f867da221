package o

/**
 * Base interface for all available coordinates converters.
 */
abstract class CoordinateCodec<T> {

    /**
     * Convert standard point with coordinates in WGS84 datum, into specific
     * projection.
     */
    abstract fun to(wgsPoint: Geometry4.Point, revert: Boolean = false): T

    /** [coordinates] (WGS84 longitude and latitude) in this converter's form, as [to]. */
    open fun format(coordinates: Geometry2, useHtmlLineBreaks: Boolean): Any =
        to(Geometry4.Point(coordinates.lon, coordinates.lat), useHtmlLineBreaks) as Any
}
