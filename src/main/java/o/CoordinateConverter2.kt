package o

/**
 * Base interface for all available coordinates converters.
 */
abstract class CoordinateConverter2<T> {

    /**
     * Convert standard point with coordinates in WGS84 datum, into specific
     * projection.
     */
    abstract fun to(wgsPoint: Geometry4.Point, revert: Boolean = false): T
}
