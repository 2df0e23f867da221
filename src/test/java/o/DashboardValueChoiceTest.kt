package o

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Choosing the value a dashboard item shows: the list dialog offers the values, a value taken by
 * another item can't be picked, a picked value is stored for the item and closes the dialog.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardValueChoiceTest {

    @Test
    fun pickedValueIsStoredAndTakenValueRefused() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val item = DashboardItem("KEY_I_TEST_DASHBOARD_CHOICE", DashboardValues.primary().id)
        val other = DashboardItem("KEY_I_TEST_DASHBOARD_OTHER", DashboardValues.secondary().id)

        // rows as the dashboard panel offers them: current value checked, taken one disabled
        val items = listOf(DashboardValues.primary(), DashboardValues.secondary(),
                DashboardValues.tertiary()).map { it.toListItem() }
        items[0].setSelected(true)
        items[1].isEnabled = false
        Dialogs.show(Dialogs.Params(activity, true), items) { picked ->
            item.save(picked.id.toInt())
            true
        }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(3, dialog.listView.adapter.count)

        // the value of the other item is refused
        assertFalse(dialog.listView.adapter.isEnabled(1))
        assertEquals(DashboardValues.primary().id, item.id)

        // a free value is stored
        dialog.listView.performItemClick(null, 2, 2L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DashboardValues.tertiary().id, item.id)
        assertEquals(DashboardValues.secondary().id, other.id)
        assertFalse(dialog.isShowing)
    }
}
