package o

/**
 * Filter for finding only maps around the current area.
 */
internal object AroundPositionSetter : (MapSourceFilter) -> Unit {

    /**
     * Turns the filter off, then limits it to the area around the current area and to a range with
     * no upper bound.
     */
    override fun invoke(filter: MapSourceFilter) {
        filter.setActive(false)
        // area filter
        val area = Square2.convert(
            AppContext.instanceWithApplication().areaProvider().area(
                2.0f
            )
        )!!.geometry()
        filter.setArea(area, MapSourceFilter.Mode.AROUND)

        // range filter
        filter.setRange(Pair(728.1779626166099, Double.MAX_VALUE))
    }
}
