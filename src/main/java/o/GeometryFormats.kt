package o

/**
 * How a CSV export writes the geometry of a feature: the x and y of its centre (or y and x), the
 * whole geometry as WKT, or one row a vertex with the feature's id.
 */
enum class GeometryFormats(val id: Byte) {
    XY_CENTROID(0),
    YX_CENTROID(1),
    WKT(2),
    ALL_VERTICES(3);

    companion object {

        /** The format of [id]; XY_CENTROID for an unknown one. */
        @JvmStatic
        fun fromId(id: Byte): GeometryFormats = entries.firstOrNull { it.id == id } ?: XY_CENTROID

        /** The formats as spinner items: the item id is the format's [id]. */
        @JvmStatic
        val all: List<SpinnerItem>
            get() = entries.map { f -> SpinnerItem(f.id.toLong()).apply { setTitle(f.name) } }
    }
}
