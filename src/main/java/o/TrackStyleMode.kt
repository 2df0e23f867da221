/*
 * Lists the style modes a track can use, each with a factory that builds a RuleSet for a geometry
 * type. BASIC yields one symbolizer matching the geometry, while RULES yields an empty rule list
 * for any geometry.
 */
package o

import com.dradenia.locus.core.gis.R
import o.GeometryType

enum class TrackStyleMode(val modeName: String, val titleRes: Int, val descriptionRes: Int, val isAvailable: Boolean, val modeFactory: (GeometryType) -> RuleSet) {
    BASIC("BASIC", R.string.basic, R.string.basic_mode_description, true, { geometryType ->
        val list: List<Symbolizer> = when (geometryType) {
            GeometryType.POINT,
            GeometryType.MULTIPOINT -> listOf(PointSymbolizer())
            GeometryType.LINESTRING,
            GeometryType.MULTILINESTRING -> listOf(LineSymbolizer())
            GeometryType.POLYGON,
            GeometryType.MULTIPOLYGON -> listOf(PolygonSymbolizer())
        }
        RuleSet.Basic(list)
    }),
    /**
     * Availability is read from settings once, when the enum is initialised, and stays fixed
     * afterwards.
     */
    RULES("RULES", R.string.rules, R.string.rules_mode_description, AppSettings.getBoolean(R.bool.param_enable_rules_style_mode), { RuleSet.Rules(listOf()) });

    companion object {
        /**
         * single throws if no mode, or more than one mode, has this name.
         */
        fun fromName(name: String): TrackStyleMode = values().single { it.modeName == name }

        fun availableModes(): List<TrackStyleMode> = values().filter { it.isAvailable }
    }
}
