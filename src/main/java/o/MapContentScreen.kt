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
