package o

/**
 * Lookups may return null, so callers must handle a missing entry.
 */
interface CrsRepository {
    val all: List<CrsEntity>
    fun findBySrid(srid: Int): CrsEntity?
    fun findByName(name: String): CrsEntity?
    fun proj4TextOf(srid: Int): String?

    /** Proj4 definition of the coordinate system [srid] (as [proj4TextOf]). */
    fun projDefinition(srid: Int): String? = proj4TextOf(srid)
}
