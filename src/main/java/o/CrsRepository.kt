package o

/**
 * Lookups may return null, so callers must handle a missing entry.
 */
interface CrsRepository {
    val all: List<CrsEntity>
    fun findBySrid(srid: Int): CrsEntity?
    fun findByName(name: String): CrsEntity?
    fun proj4TextOf(srid: Int): String?
}
