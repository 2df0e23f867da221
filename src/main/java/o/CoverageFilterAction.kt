package o

class CoverageFilterAction(
    private val area: Geometry,
    private val map: MapContent
) : ((ItemFilter2) -> Unit) {

    /**
     * The coverage restriction always applies; the resolution only decides which of the two key
     * filters joins it.
     */
    override fun invoke(it: ItemFilter2) {
        it.addCoverage(area, ItemFilter2.Mode.COVERAGE)
        if (map.scale().state().resolution() < 91.02224532707623) {
            it.add(CoveredItemFilter)
        } else {
            it.add(UncoveredItemFilter)
        }
    }
}
