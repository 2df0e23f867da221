/*
 * Restricts a map source filter to sources covering the given area, then adds one key-source
 * filter chosen by the map's resolution.
 */
package o

class CoverageFilterAction(
    private val area: Geometry,
    private val map: MapContent
) : ((MapSourceFilter) -> Unit) {

    override fun invoke(it: MapSourceFilter) {
        it.addCoverage(area, MapSourceFilter.Mode.COVERAGE)
        // A resolution below this threshold keeps covered key sources, and any other value keeps
        // uncovered ones.
        if (map.scale().state().resolution() < 91.02224532707623) {
            it.add(CoveredItemFilter)
        } else {
            it.add(UncoveredItemFilter)
        }
    }
}
