package o

/**
 * Only srid is non-null; every other field may be missing.
 */
data class CrsEntity(
    val srid: Int,
    val title: String?,
    val authName: String?,
    val authSrid: Int?,
    val srText: String?,
    val proj4text: String?
) {

    /** Name of the system: its title, else "authority:code", else "EPSG:srid". */
    val name: String
        get() = title ?: authName?.let { n -> authSrid?.let { "$n:$it" } ?: n } ?: "EPSG:$srid"

    /** Code (SRID) of the system. */
    val code: Int
        get() = srid

    /** Proj4 definition of the system, empty if it has none. */
    val definition: String
        get() = proj4text ?: ""
}
