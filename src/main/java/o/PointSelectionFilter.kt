/*
 * Route-point selection that stores the point's reprojected index and posts a selection change
 * event whose start and end are both that index.
 */
package o
import org.greenrobot.eventbus.EventBus

class PointSelectionFilter(
  content: MapContent
) : MapFilter(content) {

  override fun onRoutePoint(point: RoutePoint) {
    selectedIndex = reprojector.index(point)
    EventBus.getDefault().post(
      Selection.Change(
        MapFilter.Params(
          currentIndex(),
          currentIndex(),
          MapFilter.Kind.POINT,
          reprojector.count(point)
        )
      )
    )
  }

  override fun onFilter(params: MapFilter.Params) {
    // on API level 10, selecting the first point segment keeps the start point selected
    if (DeviceApi.instance.apiLevel() == 10 && params.kind === MapFilter.Kind.POINT
      && params.start == 0 && params.end == 1) {
      selectedIndex = 0
    }
    super.onFilter(params)
  }

  fun reset() {
    selectedIndex = -1
    // After clearing the selection, raises the option limit by one when the current index has
    // reached it.
    if (currentIndex() >= selectionOptions.limit()) {
      selectionOptions.setLimit(selectionOptions.limit() + 1)
    }
    handler.onNewIntent()
  }
}
