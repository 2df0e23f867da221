package o

/*
 * What the map screen's components (compass, attribution button) ask of the map content. These
 * stand beside MapContent while its camera and layers come only with the staged engine.
 */

/** The compass shows while the camera turns the map (any rotate mode but DISABLED). */
fun MapContent.isCompassVisible(): Boolean = camera().rotateMode != MapCamera.RotateMode.DISABLED

/** The compass is drawn untinted while the map turns by itself (rotate mode AUTO). */
fun MapContent.isCompassActive(): Boolean = camera().rotateMode == MapCamera.RotateMode.AUTO

/** Attribution of the map shown: the offline map file's, else the online map provider's. */
fun MapContent.attributionText(): CharSequence =
    (currentMap() as? MapLayerLocal)?.mapFile?.attribution ?: onlineMap?.attribution ?: ""

/** Item manager of the map: the layers drawn over it (see [getItemManager]). */
fun MapContent.itemManager(): MapItemManager = getItemManager()

/** The map's drawing mode, as [MapContent.mode]. */
fun MapContent.mode(): MapContent.Mode = mode

/** Screen-to-map transform of the map's camera now. */
fun MapContent.transform(): ViewportTransform = projection.viewportFor(camera())

/** True while the manager holds a layer under [key] (see [MapItemManager.hasKey]). */
fun MapItemManager.hasItem(key: String): Boolean = hasKey(key)

/** Takes the layer of [key] off the map (see [MapItemManager.removeKey]). */
fun MapItemManager.remove(key: String) = removeKey(key)

/** The layer held under [key], `null` when there is none (see [MapItemManager.itemByKey]). */
fun MapItemManager.findItem(key: String): MapItemLayer? = itemByKey(key)
