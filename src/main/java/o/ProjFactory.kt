package o

import kotlin.math.floor

/**
 * Factory of projection definitions.
 */
class ProjFactory {

    /**
     * Proj4 definitions that the coordinate-system tools build from a few parameters.
     */
    object ProjFactoryImpl {

        /**
         * UTM zone (1 to 60) of the given longitude.
         */
        @JvmStatic
        fun getUtmZone(lon: Double): Int {
            val zone = floor((lon + 180.0) / 6.0).toInt() + 1
            return zone.coerceIn(1, 60)
        }

        /**
         * World Mercator on the WGS84 ellipsoid.
         */
        @JvmStatic
        fun buildMercatorWgs84Proj(): String {
            return "+proj=merc +lon_0=0 +k=1 +x_0=0 +y_0=0 +ellps=WGS84 +datum=WGS84 +units=m +no_defs"
        }

        /**
         * Geographic coordinates on the given datum, for projections that are not known.
         */
        @JvmStatic
        fun buildDefaultProj(datumParams: String): String {
            return "+proj=longlat $datumParams +no_defs"
        }

        /** UTM zone of the given longitude, as the projection strings name it. */
        fun zoneString(lon: Double): Int = getUtmZone(lon)

        /** World Mercator on WGS84, as the projection strings name it. */
        fun wgs84Datum(): String = buildMercatorWgs84Proj()

        /** Geographic coordinates on [datumParams], for a projection that is not known. */
        fun fallback(datumParams: String): String = buildDefaultProj(datumParams)
    }
}
