package o

/**
 * Type of a layer attribute (a column of the layer table): the value types the user picks and the
 * reserved types whose values the app computes from the feature's geometry, its GNSS record or its
 * owner. The name is what schemes store; [sqlType] is the column type in the layer database.
 */
enum class AttributeType(val sqlType: String) {
    STRING("TEXT"),
    INTEGER("INTEGER"),
    DOUBLE("DOUBLE"),
    DATE("INTEGER"),
    DATE_ONLY("INTEGER"),
    BOOLEAN("INTEGER"),
    ENUM("TEXT"),
    AUTONUMBERING("INTEGER"),
    GEOMETRY("BLOB"),

    // measured from the geometry
    LENGTH("DOUBLE"),
    AREA("DOUBLE"),
    PERIMETER("DOUBLE"),
    COORDINATE_X("DOUBLE"),
    COORDINATE_Y("DOUBLE"),
    COORDINATE_Z("DOUBLE"),

    // GNSS record of the feature
    GNSS_QUALITY("TEXT"),
    GNSS_WORST_QUALITY("TEXT"),
    GNSS_BEST_QUALITY("TEXT"),
    GNSS_NUM_OF_SATS("INTEGER"),
    GNSS_HDOP("DOUBLE"),
    GNSS_VDOP("DOUBLE"),
    GNSS_PDOP("DOUBLE"),
    GNSS_MAXIMAL_PDOP("DOUBLE"),
    ACCURACY_HOR_MIN("DOUBLE"),
    ACCURACY_HOR_MAX("DOUBLE"),
    ACCURACY_HOR_AVG("DOUBLE"),
    ACCURACY_VER_MIN("DOUBLE"),
    ACCURACY_VER_MAX("DOUBLE"),
    ACCURACY_VER_AVG("DOUBLE"),

    // owner of the feature
    PROJECT_NAME("TEXT"),
    LAYER_NAME("TEXT");

    /** A value of this type is typed by the user, so it may be required. */
    val supportsRequired: Boolean
        get() = ordinal < GEOMETRY.ordinal && this != AUTONUMBERING

    /** A value of this type is stored as text (its column type is TEXT). */
    val isTextual: Boolean
        get() = sqlType == "TEXT"

    /** Name of the type as the screens show it, e.g. "Coordinate z". */
    fun label(): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

    /** A value of this type is measured from a feature's geometry or its GNSS record. */
    fun isComputed(): Boolean = ordinal in LENGTH.ordinal..ACCURACY_VER_AVG.ordinal

    /** A value of this type tells of the project or the layer. */
    fun isLayerInfo(): Boolean = this == PROJECT_NAME || this == LAYER_NAME

    /** Makes the attributes of this type: an enumeration an [EnumAttribute], a value measured or told of the layer a [ComputedAttribute]. */
    fun getFactory(): Factory = Factory {
        when {
            this == ENUM -> EnumAttribute()
            isComputed() || isLayerInfo() -> ComputedAttribute("", "", this)
            else -> SchemeAttribute("", "", this)
        }
    }

    fun interface Factory {
        fun create(): SchemeAttribute
    }

    companion object {
        /** The GNSS quality of a point, under the name the reserved field list gives it. */
        @JvmField
        val GNSS_QUALITY2 = GNSS_QUALITY

        /**
         * Type stored under this name (case ignored).
         * @throws IllegalArgumentException for an unknown name
         */
        @JvmStatic
        fun fromName(name: String): AttributeType =
            entries.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown attribute type '$name'")

        /**
         * Type of a column read from a database table by its declared SQL type: integers, reals
         * and texts by SQLite's affinity rules, BLOB as geometry; anything else is a text.
         */
        @JvmStatic
        fun fromSqlType(sqlType: String?): AttributeType {
            val t = sqlType?.trim()?.uppercase() ?: return STRING
            return when {
                t.contains("INT") -> INTEGER
                t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT") -> STRING
                t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB") || t.contains("NUMERIC") -> DOUBLE
                t.contains("BLOB") -> GEOMETRY
                else -> STRING
            }
        }
    }
}
