package o

import com.dradenia.locus.core.gis.R

enum class GeometryFormats private constructor(
        val id: Byte,
        // text identifier
        private val strResId: Int,
        // whether this item is included in the list of items
        val enabled: Boolean = true) {

    /** x, y [, z] **/
    XY_CENTROID(0, if (ResourceUtils.read(R.bool.point_editable_z_coordinate))
                        R.string.xyz_centroid else R.string.xy_centroid),

    /** y, x [, z] **/
    YX_CENTROID(1, if (ResourceUtils.read(R.bool.point_editable_z_coordinate))
                        R.string.yxz_centroid else R.string.yx_centroid),

    /** WKT geometry **/
    WKT(2, R.string.wkt_geometry),

    /** all points of geometry [point, line, area, etc.] **/
    ALL_VERTICES(3, R.string.export_type_all_vertices,
                ResourceUtils.read(R.bool.param_export_csv_geom_format_all_vertices));

    /**
     * Get text of this preference.
     * @return final text
     */
    fun text(): String {
        return ResourceUtils.getString(strResId)
    }

    /**
     * Create exception representation of this item.
     * @return created exception representing this item
     */
    fun createException(): SpinnerItem {
        // The item carries its id and title and keeps a reference back to this entry.
        val re = SpinnerItem(id.toLong())
        re.setTitle(text())
        re.setExtra(this)
        return re
    }

    companion object {

        /**
         * Convert all enabled items into list of exception items.
         * @return list of exception items representing this class.
         */
        fun toExceptions(): List<SpinnerItem> {
            // Entries whose resource flag disables them are left out. The rest keep declaration
            // order.
            return values()
                .filter { it.enabled }
                .map { it.createException() }
        }

        /**
         * Find item by its ID.
         * @throws NoSuchElementException if no item has given ID
         */
        fun fromId(id: Byte): GeometryFormats {
            // Ids must stay unique, since only the first match is returned.
            return GeometryFormats.values().first { it.id == id }
        }
    }
}
