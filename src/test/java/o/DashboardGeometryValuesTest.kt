package o

import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The main screen's dashboard shows the measures of the geometry being drawn: items set up for
 * a value (as the dashboard panel does) show it for the drawer's current state, and a chosen value
 * is kept.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardGeometryValuesTest {

    @Test
    fun itemsShowMeasuresOfDrawnArea() {
        val app = RuntimeEnvironment.getApplication()
        AppHolder.application = app

        // items as the dashboard panel sets them up: points count, length, chosen area
        val chosen = DashboardItem("KEY_I_TEST_DASHBOARD_DIV", DashboardValues.tertiary().id)
        chosen.save(DashboardValues.primary().id)
        val points = DashboardItemView(app).apply { id = 1 }
        val length = DashboardItemView(app).apply { id = 2 }
        val area = DashboardItemView(app).apply { id = 3 }
        Panels.animate(points, BasicDashboardValues.fixedPanel().id) { it.rowA = 1 }
        Panels.animate(length, DashboardValues.fixedPanel().id) { it.rowA = 1 }
        Panels.animate(area, chosen.id) { it.rowA = 1 }
        val items = LruTileMap<DashboardItemView>()
        listOf(points, length, area).forEach { items.put(it.panelId, it) }

        // draw a square of 0.001 degrees at the equator
        val drawer = GeometryDrawer()
        drawer.start(GeometryDrawer.Type.AREA)
        Notifier.notify(items, GeometryState.current())
        assertEquals("0", points.getValue().toString())
        assertEquals("-", area.getValue().toString())

        drawer.addPoint(MapPoint(0.0, 0.0))
        drawer.addPoint(MapPoint(0.0, 0.001))
        drawer.addPoint(MapPoint(0.001, 0.001))
        drawer.addPoint(MapPoint(0.001, 0.0))
        Notifier.notify(items, GeometryState.current())

        assertEquals("4", points.getValue().toString())
        assertEquals("334 m", length.getValue().toString())
        assertEquals("1.24 ha", area.getValue().toString())
    }
}
