package o

import com.dradenia.locus.core.gis.R
import o.GeometryType

enum class TrackStyleMode(val modeName: String, val titleRes: Int, val descriptionRes: Int, val isAvailable: Boolean, val modeFactory: (GeometryType) -> ModeResult) {
    BASIC("BASIC", R.string.basic, R.string.basic_mode_description, true, { geometryType ->
        val list: List<Symbol> = when (geometryType) {
            GeometryType.POINT,
            GeometryType.MULTIPOINT -> listOf(PointSymbols())
            GeometryType.LINESTRING,
            GeometryType.MULTILINESTRING -> listOf(LineSymbols())
            GeometryType.POLYGON,
            GeometryType.MULTIPOLYGON -> listOf(PolygonSymbols())
        }
        ModeResult.Listed(list)
    }),
    /**
     * Availability is read from preferences once, when the enum is first loaded, and this mode's
     * factory ignores the geometry type.
     */
    RULES("RULES", R.string.rules, R.string.rules_mode_description, AppSettings.getBoolean(R.bool.param_enable_rules_style_mode), { ModeResult.Empty(listOf()) });

    companion object {
        /**
         * single throws when no mode, or more than one, has this name.
         */
        fun fromName(name: String): TrackStyleMode = values().single { it.modeName == name }

        fun availableModes(): List<TrackStyleMode> = values().filter { it.isAvailable }
    }
}
