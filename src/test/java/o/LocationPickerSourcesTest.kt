package o

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ProjectionDialog
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The location picker's sources that open a screen of their own: the clipboard (its dialog fills
 * in the clipboard's text and returns the parsed point) and the projection (a point projected
 * from the request's point by distance and azimuth); the point goes back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class LocationPickerSourcesTest {

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Test
    fun clipboardPointGoesBackToTheCaller() {
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("text", "50.08 14.42"))
        val picker = startPicker(null)

        // the clipboard source opens its dialog, filled with the clipboard's text
        pickSource(picker, picker.getString(R.string.clipboard))
        ShadowLooper.idleMainLooper()
        val fragment = picker.supportFragmentManager.findFragmentByTag("PointEditDialog") as PointEditDialog
        val dialog = fragment.dialog as CustomDialog
        val text = dialog.findViewById<EditText>(R.id.edit_text_text)!!
        assertEquals("50.08 14.42", text.text.toString())

        // OK: the parsed point goes back as the clipboard's
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        val place = AddressPicker.getTrack(result.resultCode, result.resultIntent)!!
        assertEquals(50.08, place.point.lat, 1e-9)
        assertEquals(14.42, place.point.lon, 1e-9)
        assertEquals(picker.getString(R.string.clipboard), place.name)
        assertEquals(10113, AddressPicker.getSource(result.resultCode, result.resultIntent))
    }

    @Test
    fun projectedPointGoesBackToTheCaller() {
        val picker = startPicker(TrackPoint(50.0, 14.0))

        // the projection source opens its screen at the request's point
        pickSource(picker, picker.getString(R.string.projection))
        val started = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ProjectionDialog::class.java.name, started.intent.component!!.className)
        val controller = Robolectric.buildActivity(ProjectionDialog::class.java, started.intent)
        controllers.add(controller)
        // its start registers with the orientation sensors, whose SensorOrientation stops at the
        // hidden class lookup; the screen is made by then
        val failure = runCatching { controller.setup() }.exceptionOrNull()
        assertTrue(failure.toString(), failure == null || failure.message!!.startsWith("hidden class"))
        val projection = controller.get()
        projection.findViewById<EditText>(R.id.et_distance).setText("1000")
        projection.findViewById<EditText>(R.id.et_azimuth).setText("0")
        projection.window.decorView.findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(projection.isFinishing)

        // its answer goes back through the picker: 1 km north (the declination may turn it a little)
        val answer = shadowOf(projection)
        assertEquals(Activity.RESULT_OK, answer.resultCode)
        shadowOf(picker).receiveResult(started.intent, answer.resultCode, answer.resultIntent)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        val place = AddressPicker.getTrack(result.resultCode, result.resultIntent)!!
        assertEquals(50.009, place.point.lat, 0.0005)
        assertEquals(14.0, place.point.lon, 0.003)
        assertEquals(10111, AddressPicker.getSource(result.resultCode, result.resultIntent))
    }

    // the location picker started by the address picker's intent, at [point] if given
    private fun startPicker(point: TrackPoint?): LocationPickerActivity {
        controllers.add(Robolectric.buildActivity(MainActivityGis::class.java).setup())
        val app = RuntimeEnvironment.getApplication()
        val request = AddressPickerData.AddressRequest(7)
        if (point != null) {
            request.setPoint(point)
            request.setLocationSource(10103)
        }
        val intent = Intent(AddressPicker.ACTION).setPackage(app.packageName)
        request.addToIntent(intent)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(LocationPickerActivity::class.java.name, info.name)
        val controller = Robolectric.buildActivity(LocationPickerActivity::class.java,
            intent.setComponent(ComponentName(info.packageName, info.name)))
        controllers.add(controller)
        return controller.setup().get().also { layout(it) }
    }

    // clicks the picker's source titled [title]
    private fun pickSource(picker: LocationPickerActivity, title: String) {
        val grid = findList(picker.window.decorView)!!
        val position = (0 until grid.adapter!!.itemCount).first {
            val row = grid.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup
            (row.getChildAt(1) as TextView).text.toString() == title
        }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    // the screen's window laid out (the lists' rows made)
    private fun layout(activity: Activity) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    @After
    fun tearDown() {
        // the screens closed (open dialogs too; the projection's stop meets the hidden class lookup again)
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .clearPrimaryClip()
        RecentlyUsedLocations().clear()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
