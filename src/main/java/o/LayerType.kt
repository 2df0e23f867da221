package o

/**
 * Kind of a project layer. The code is what the project file stores before each layer, so the
 * codes must not change.
 */
enum class LayerType(private val code: Int) {

    /** Layer of a base map. */
    MAP_BASIC(0),

    /** Layer of features stored in the project database. */
    DATABASE(1),

    /** Layer shown from a data file. */
    FILE_DATA(2);

    /**
     * Code stored in the project file.
     */
    fun getCode(): Int = code

    /** Class of the layers of this kind. */
    fun description(): Class<out Layer> = when (this) {
        MAP_BASIC -> LayerMapBasic::class.java
        DATABASE -> app.LayerDb::class.java
        FILE_DATA -> LayerFileData::class.java
    }

    /** Parts of the map a drawing holds. */
    enum class Filter { ONLY_MAP }

    companion object {

        /**
         * Layer type of the given name, as the XML "type" attribute holds it (case does not
         * matter). An unknown name throws [NoSuchElementException].
         */
        fun fromKey(key: String): LayerType {
            return values().first { it.name.equals(key, ignoreCase = true) }
        }
    }
}
