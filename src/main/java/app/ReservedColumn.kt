package app

/**
 * Columns that every layer table has besides its attributes; the constant's name is the column
 * name.
 */
enum class ReservedColumn {
    /** Row id of the feature, the table's primary key. */
    ID,
    /** Geometry of the feature. */
    GEOMETRY
}
