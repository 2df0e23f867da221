package o

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.dradenia.android.sensors.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The sensors manager (action 10706): a panel's header menu "Remove", confirmed, removes the stored sensor. */
@RunWith(RobolectricTestRunner::class)
class SensorRemoveTest {

    @Test
    fun removedAfterConfirm() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SensorRepository.register(SensorItem().apply {
            type = SensorType.BT4_HRM
            address = "D0:0D:12:34:56:7B"
        })
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java,
            shadowOf(main).nextStartedActivity).setup().get()

        screen.findViewById<ViewGroup>(R.id.frame_layout_profiles_inner)
            .findViewById<View>(R.id.image_button_menu).performClick()
        ShadowLooper.idleMainLooper()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 800, 2000)
        menu.getChildAt(1).performClick()
        val confirm = ShadowDialog.getLatestDialog() as CustomDialog
        confirm.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()

        SensorRepository.release()
        assertTrue(SensorRepository.getSensors().isEmpty())
        // the list is shown again, empty
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.relative_layout_profiles)
            .findViewWithTag<View>("empty_state_action_0").visibility)
    }

    @Test
    fun removedEventRemovesTheSensor() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SensorRepository.register(SensorItem().apply {
            type = SensorType.BT4_HRM
            address = "D0:0D:12:34:56:7B"
        })
        NodeWriter.handleTask(main, "function", ValueMap().apply { put("value", "10706") })
        val screen = Robolectric.buildActivity(DocumentProvider::class.java, shadowOf(main).nextStartedActivity).setup()

        org.greenrobot.eventbus.EventBus.getDefault().post(SensorEvent.Removed(SensorType.BT4_HRM.id, "D0:0D:12:34:56:7B"))
        screen.pause().stop().destroy()

        SensorRepository.release()
        assertTrue(SensorRepository.getSensors().isEmpty())
    }

    @Before
    @After
    fun tearDown() {
        AppSettings.STORAGE.remove("KEY_S_SENSORS_MANAGER_LIST")
        AppSettings.STORAGE.remove("KEY_LS_SENSORS_ORDER_LIST")
        SensorRepository.release()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
