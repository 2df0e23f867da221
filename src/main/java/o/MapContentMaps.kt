package o

/*
 * The main map's offline map, as the map controller and the map list ask for it. These stand
 * beside MapContent while its layers are not in the build; once they are, they belong in it.
 */

/** Path of the file of the offline map shown as the base map, `null` while none is shown. */
fun MapContent.getMapPath(): String? = (currentMap() as? MapLayerLocal)?.mapFile?.file?.absolutePath

/** Takes the offline map off the map: no base map is drawn any more. */
fun MapContent.clearMap() {
    setBaseLayer(null)
}
