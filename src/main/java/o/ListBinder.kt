package o

/** Fills a result list with waypoints. */
object ListBinder {

    /** Rows of [items] in [builder]; a tapped row goes to [callback]. */
    @JvmStatic
    fun bind(builder: MenuListBuilder, items: List<Waypoint>, callback: ItemSelectedCallback) {
        builder.setItems(items.map { WaypointMapper.map(it, it.source) })
        builder.setItemClickListener { _, _, position -> callback.onItemSelected(items[position]) }
    }
}
