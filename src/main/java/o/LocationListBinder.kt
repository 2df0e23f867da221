package o

/** Fills a result list with located results. */
object LocationListBinder {

    /**
     * Rows of [results] in [builder], each titled by its result; [currentLocation] is where the
     * search ran.
     */
    @JvmStatic
    fun bindLocations(builder: MenuListBuilder, results: List<*>, currentLocation: Location2?) {
        builder.setItems(results.mapIndexed { i, r ->
            SpinnerItem(i.toLong()) {
                title = r.toString()
                tag = r
            }
        })
    }
}
