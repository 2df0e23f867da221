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
)
