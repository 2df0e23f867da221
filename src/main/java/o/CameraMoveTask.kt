package o

/**
 * Task that moves the camera of a map content to [center] at [zoom] (the zoom stays while it is
 * `null`) and ends: the base of the tasks that work out where the map should look (see
 * CalibrationOverlay), which set both before the move runs.
 */
open class CameraMoveTask(var center: Location2 = Location2()) : MapTask() {

    /** Zoom to show, `null` to keep the content's zoom. */
    var zoom: ZoomValue? = null

    override fun apply(mapContent: MapContent) {
        mapContent.setCenter(center)
        zoom?.let { mapContent.zoom = it.level }
        // the camera the content draws through follows
        mapContent.camera().setPosition(center.lon, center.lat)
        zoom?.let { mapContent.camera().setScale(it.cameraScale) }
        mapContent.redraw()
        complete(true)
    }
}
