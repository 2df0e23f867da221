package o

/*
 * The items drawn over a map content (its MapItemManager). These stand beside MapContent while
 * MapItemManager is not in the build; once it is, they belong in MapContent.
 */

/** Item manager of each content, made on first use; it goes with its content. */
private val itemManagers = java.util.WeakHashMap<MapContent, MapItemManager>()

/** Items drawn over [content]'s map: one manager for each content, working on it. */
fun itemManagerOf(content: MapContent): MapItemManager = synchronized(itemManagers) {
    itemManagers.getOrPut(content) { MapItemManager().also { it.setMapContent(content) } }
}

/** Items drawn over this content's map (see [itemManagerOf]). */
fun MapContent.getItemManager(): MapItemManager = itemManagerOf(this)

/** Session (selection) of each content other than the main map's, made on first use. */
private val sessions = java.util.WeakHashMap<MapContent, MapSession>()

/** Session of [content]: the main map's session ([MapSession.main]) or one of its own. */
fun sessionOf(content: MapContent): MapSession =
    if (content.isMainMap()) MapSession.main else synchronized(sessions) { sessions.getOrPut(content) { MapSession(content) } }

/** Draws the items of [manager] over this content's map, in place of the manager made on first use. */
fun MapContent.setItemManager(manager: MapItemManager) {
    synchronized(itemManagers) { itemManagers[this] = manager }
    manager.setMapContent(this)
}
