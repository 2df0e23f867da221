package o

/**
 * A data set whose features are exported: what it tells of its geometries, and the callback an
 * export reports its progress to.
 */
interface Dataset {

    /** What the data set tells of its geometries. */
    fun geometryInfo(): GeometryInfo

    interface GeometryInfo {

        /** Number of values of a coordinate of [source]'s geometries: 2 (x, y) or 3 (x, y, z). */
        fun dimension(source: DataSource): Int
    }

    /** Receives the progress of an export, 0 to 100. */
    fun interface ProgressCallback {

        fun onProgress(progress: Int)
    }
}
