package o

import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.dashboard.DashboardChooseItemDialog
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Modifier

/**
 * An item of the track recording screen's dashboard dropped on itself (its long click starts the
 * drag) opens the first commit's choose-item dialog (DashboardChooseItemDialog over
 * app.DashboardItems, profile TRACK_RECORD): its features page, shown on opening, stops at the hidden class lookup of DashboardItems.cells();
 * its controls page lists the recording's two charts, and the one picked is stored for the item
 * and shown on the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
class TrackRecordDashChooserTest {

    private lateinit var controller: ActivityController<MainActivityGis>

    @Test
    fun chooserSetsTheItemFromItsControlsPage() {
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val fragment = main.supportFragmentManager
            .findFragmentByTag(TrackRecordFragment::class.java.name) as TrackRecordFragment
        val dash = fragment.requireView().findViewById<LinearLayout>(R.id.linear_layout_dash_container)
        val item = dashItems(dash).first()
        val index = fragment.loadDashValues().indexOf(item.valueId)

        // an item dropped on itself (after its long click) opens the chooser; its features page
        // stops at the hidden lookup
        val container = item.parent as View
        val e = assertThrows(ClassNotFoundException::class.java) {
            container.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, item))
            container.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, item))
            idle()
        }
        assertTrue(e.message!!.startsWith("hidden class"))
        val chooser = main.supportFragmentManager
            .findFragmentByTag("DIALOG_TAG_CHOOSE_ITEM") as DashboardChooseItemDialog
        val adapter = chooser.dialog!!.findViewById<TransformViewPager>(R.id.view_pager).adapter!!
        assertEquals(2, adapter.count)
        assertEquals("Controls", adapter.getPageTitle(1).toString())

        // the controls page, made in a page of its own
        val page = FrameLayout(main)
        val list = adapter.instantiateItem(page, 1) as RecyclerView
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 1920)
        val rows = (list.adapter as MenuAdapter).items
        assertEquals(listOf(5100L, 5101L), rows.filter { !it.isHeader }.map { it.id })
        assertEquals("Chart (Speed)", rows.first { it.id == 5101L }.title.toString())
        val speedChart = rows.indexOfFirst { it.id == 5101L }
        list.findViewHolderForAdapterPosition(speedChart)!!.itemView.performClick()

        // the chart is stored for the item and shown on the dashboard; the chooser closes
        assertEquals(5101, fragment.loadDashValues()[index])
        assertTrue(dashItems(dash).any { it.valueId == 5101 })
        assertFalse(chooser.dialog?.isShowing ?: false)
        val rest = runCatching { idle() }.exceptionOrNull()
        assertTrue("error $rest", rest == null || rest is ClassNotFoundException && rest.message!!.startsWith("hidden class"))
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) {
            controller.pause().stop().destroy()
        }
    }

    // the dashboard's items, in its rows
    private fun dashItems(group: View): List<DashboardItemView> = when (group) {
        is DashboardItemView -> listOf(group)
        is android.view.ViewGroup -> (0 until group.childCount).flatMap { dashItems(group.getChildAt(it)) }
        else -> emptyList()
    }

    // a drag event of the system's drag and drop, carrying [dragged]
    private fun dragEvent(action: Int, dragged: View): DragEvent {
        val obtain = DragEvent::class.java.declaredMethods
            .filter { it.name == "obtain" && Modifier.isStatic(it.modifiers) }
            .maxByOrNull { it.parameterCount }!!
        obtain.isAccessible = true
        val args = obtain.parameterTypes.mapIndexed { i, t ->
            when {
                i == 0 -> action
                t == Float::class.javaPrimitiveType -> 1f
                t == Int::class.javaPrimitiveType -> 0
                t == Boolean::class.javaPrimitiveType -> false
                t == Any::class.java -> dragged
                else -> null
            }
        }
        return obtain.invoke(null, *args.toTypedArray()) as DragEvent
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
