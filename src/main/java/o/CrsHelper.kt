package o

/**
 * Access to the coordinate reference systems (CRS) the maps are shown in.
 */
object CrsHelper {

    /** Half of the extent of the web mercator world (EPSG:3857), in metres. */
    private const val MERCATOR_HALF_EXTENT = 20037508.342789244

    /** Size of one map tile, in px. */
    private const val TILE_SIZE = 256

    /**
     * Names of the known coordinate systems.
     */
    val crsManager = CrsManager()

    @JvmStatic
    fun get(): CrsHelper = this

    /** Geographic coordinates (WGS84 longitude and latitude), the system of locations. */
    const val WGS84 = "+proj=longlat +datum=WGS84 +no_defs"

    /** Web mercator (EPSG:3857), the system of online map tiles. */
    const val WEB_MERCATOR = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0 +x_0=0.0 " +
            "+y_0=0 +k=1.0 +units=m +nadgrids=@null +wktext +no_defs"

    /** System the map's locations are given in (WGS84). */
    @JvmStatic
    fun sourceCrs(): String = WGS84

    /** System of locations (WGS84), as the transforms name it. */
    @JvmStatic
    fun projectionName(): String = WGS84

    /** System of locations (WGS84), as the calibrations name it. */
    @JvmStatic
    fun parse(): String = WGS84

    /** Web mercator, the system of tiled maps. */
    @JvmStatic
    fun mercator(): String = WEB_MERCATOR

    /** Manager of the known coordinate systems. */
    fun getManager(): CrsManager = crsManager

    /** Decimal places kept of a coordinate in the system [srid]: 7 for degrees, 2 for metres. */
    fun decimalPlaces(srid: Int): Int =
            if (srid == LayerScheme.DEFAULT_CRS || getManager().findById(srid)?.definition?.contains("longlat") == true) 7 else 2

    /** Proj4 definitions built from a few parameters. */
    @JvmField
    val projections = ProjFactory.ProjFactoryImpl

    /**
     * Bounds of the whole web mercator world at the zoom [level]: map coordinates in metres, the
     * first row of pixels at [Bounds.minY], and the size of the world image in px. `null` for a
     * negative level or one too large for the image size.
     */
    @JvmStatic
    fun boundsOf(level: Int): Bounds? {
        if (level < 0 || level > 22) {
            return null
        }
        val size = TILE_SIZE shl level
        return Bounds(-MERCATOR_HALF_EXTENT, MERCATOR_HALF_EXTENT,
                MERCATOR_HALF_EXTENT, -MERCATOR_HALF_EXTENT, size, size)
    }

    /**
     * Map coordinates of an image of [width] x [height] px: the image's first pixel is at
     * ([minX], [minY]), its last at ([maxX], [maxY]).
     */
    data class Bounds(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double,
                      val width: Int, val height: Int)

    /**
     * Names of coordinate systems by their id (SRID), read from the [repository] of known CRS.
     */
    class CrsManager {

        /** Known coordinate systems: unless one is set, those of the CRS database (opened at first use). */
        @Volatile
        var repository: CrsRepository? = null
            get() = field ?: Strings.crsDatabase.dao()

        /**
         * Name of the coordinate system [srid], `null` if it is unknown.
         */
        /** Registry of the known coordinate systems: this manager. */
        fun getRegistry(): CrsManager = this

        /** The coordinate system [srid], `null` if it is unknown. */
        fun findById(srid: Int): CrsEntity? = repository?.findBySrid(srid)

        fun crsNameFor(srid: Int): String? {
            val crs = repository?.findBySrid(srid) ?: return null
            return crs.title ?: crs.authName?.let { name -> crs.authSrid?.let { "$name:$it" } ?: name }
        }
    
        /** The coordinate system with the EPSG code [epsg], `null` if it is unknown. */
        fun getByEpsg(epsg: Int): CrsEntity? = findById(epsg)
    }

    /** The system of the app's coordinates (WGS84 longitude, latitude), as a proj4 definition. */
    @JvmStatic
    fun describe(): String = WGS84

    /** UTM zone (1 to 60) of the [longitude]. */
    @JvmStatic
    fun zoneNumber(longitude: Double): Int = projections.zoneString(longitude)

    /** UTM latitude band letter of the [latitude]: C to X in 8° bands (X 72° to 84°), Z outside. */
    @JvmStatic
    fun bandLetter(latitude: Double): String = when {
        latitude < -80.0 || latitude > 84.0 || latitude.isNaN() -> "Z"
        latitude >= 72.0 -> "X"
        else -> "CDEFGHJKLMNPQRSTUVWX"[((latitude + 80.0) / 8.0).toInt()].toString()
    }

    @JvmStatic
    fun getInstance(): CrsHelper = this

    /** The known coordinate systems (as stored in the CRS database). */
    val dbCoordSystem: CrsManager
        get() = crsManager

    /** UTM zones of WGS84 ([GridProjection]): the zone of a longitude and the band of a latitude. */
    object zones {

        /** UTM zone (1 to 60) of [longitude] (degrees). */
        fun zoneFor(longitude: Double): Int = GridProjection.utmZone(0.0, longitude)

        /** UTM latitude band letter of [latitude] (degrees). */
        fun letterFor(latitude: Double): Char = GridProjection.utmBand(latitude)

        /** Ellipsoid of the UTM grids (WGS84). */
        fun defaultCrs(): GridProjection.Ellipsoid = GridProjection.WGS84
    }
}
