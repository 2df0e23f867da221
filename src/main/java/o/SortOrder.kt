package o

/**
 * BINARY retention keeps it in class files but hides it from runtime reflection. The empty target
 * list allows no use sites.
 */
@Retention(AnnotationRetention.BINARY)
@Target()
annotation class SortOrder {

    /** Direction can be ascending or descending. */
    enum class Direction {
        ASC,
        DESC
    }
}
