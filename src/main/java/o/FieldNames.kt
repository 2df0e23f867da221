package o

/**
 * Names of the layer's reserved attribute fields (the columns the app fills itself) and of the
 * field value types.
 */
object FieldNames {
    // value types
    const val STRING = "string"
    const val INTEGER = "integer"
    const val DOUBLE = "double"
    const val GEOMETRY = "geometry"

    // measured from the geometry
    const val AREA = "area"
    const val LENGTH = "length"
    const val PERIMETER = "perimeter"
    const val COORDINATE_X = "coordinate_x"
    const val COORDINATE_Y = "coordinate_y"
    const val COORDINATE_Z = "coordinate_z"

    // GNSS record of the point
    const val GNSS_QUALITY2 = "gnss_quality"
    const val GNSS_WORST_QUALITY = "gnss_worst_quality"
    const val GNSS_BEST_QUALITY = "gnss_best_quality"
    const val GNSS_NUM_OF_SATS = "gnss_num_of_sats"
    const val GNSS_HDOP = "gnss_hdop"
    const val GNSS_VDOP = "gnss_vdop"
    const val GNSS_PDOP = "gnss_pdop"
    const val GNSS_MAXIMAL_PDOP = "maximal_pdop"
    const val ACCURACY_HOR_MIN = "accuracy_hor_min"
    const val ACCURACY_HOR_MAX = "accuracy_hor_max"
    const val ACCURACY_HOR_AVG = "accuracy_hor_avg"
    const val ACCURACY_VER_MIN = "accuracy_ver_min"
    const val ACCURACY_VER_MAX = "accuracy_ver_max"
    const val ACCURACY_VER_AVG = "accuracy_ver_avg"

    // owner of the feature
    const val LAYER_NAME = "layer_name"
    const val PROJECT_NAME = "project_name"

    private val readOnly = setOf(
        AREA, LENGTH, PERIMETER, COORDINATE_X, COORDINATE_Y, COORDINATE_Z,
        GNSS_QUALITY2, GNSS_WORST_QUALITY, GNSS_BEST_QUALITY, GNSS_NUM_OF_SATS,
        GNSS_HDOP, GNSS_VDOP, GNSS_PDOP, GNSS_MAXIMAL_PDOP,
        ACCURACY_HOR_MIN, ACCURACY_HOR_MAX, ACCURACY_HOR_AVG,
        ACCURACY_VER_MIN, ACCURACY_VER_MAX, ACCURACY_VER_AVG,
        LAYER_NAME, PROJECT_NAME
    )

    /** True for a reserved field whose value the app computes; the user doesn't edit it. */
    @JvmStatic
    fun isReadOnly(fieldName: String?): Boolean =
        fieldName != null && fieldName.lowercase() in readOnly
}
