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
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The location picker's clipboard dialog (`PointEditDialog`): a blank text or one that reads as no
 * coordinates keeps the dialog open and returns nothing (the latter telling of an invalid
 * value), and a dialog closed without a point ends the picker's clipboard request.
 */
@RunWith(RobolectricTestRunner::class)
class ClipboardPointRulesTest {

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Test
    fun blankTextIsRefusedAndTheDialogStays() {
        val (picker, dialog) = openClipboardDialog("")
        dialog.findViewById<EditText>(R.id.edit_text_text)!!.setText("   ")
        ok(dialog)
        assertFalse(picker.isFinishing)
        assertTrue(dialog.isShowing)
        assertEquals(10113, picker.request.requestCode)
    }

    @Test
    fun unreadableTextIsRefusedWithInvalidValue() {
        val (picker, dialog) = openClipboardDialog("somewhere near the old mill")
        ok(dialog)
        assertFalse(picker.isFinishing)
        assertTrue(dialog.isShowing)
        assertEquals(picker.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(picker).resultIntent)
    }

    @Test
    fun cancelEndsTheClipboardRequest() {
        val (picker, dialog) = openClipboardDialog("50.08 14.42")
        assertEquals(10113, picker.request.requestCode)
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_NEGATIVE)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(0, picker.request.requestCode)
        assertFalse(picker.isFinishing)
    }

    // the picker's clipboard dialog opened with [clip] on the clipboard
    private fun openClipboardDialog(clip: String): Pair<LocationPickerActivity, CustomDialog> {
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("text", clip))
        controllers.add(Robolectric.buildActivity(MainActivityGis::class.java).setup())
        val intent = Intent(AddressPicker.ACTION).setPackage(app.packageName)
        AddressPickerData.AddressRequest(7).addToIntent(intent)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val controller = Robolectric.buildActivity(LocationPickerActivity::class.java,
            intent.setComponent(ComponentName(info.packageName, info.name)))
        controllers.add(controller)
        val picker = controller.setup().get()
        layout(picker)
        val grid = findList(picker.window.decorView)!!
        val title = picker.getString(R.string.clipboard)
        val position = (0 until grid.adapter!!.itemCount).first {
            val row = grid.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup
            (row.getChildAt(1) as TextView).text.toString() == title
        }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val fragment = picker.supportFragmentManager.findFragmentByTag("PointEditDialog") as PointEditDialog
        return picker to fragment.dialog as CustomDialog
    }

    private fun ok(dialog: CustomDialog) {
        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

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
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .clearPrimaryClip()
        RecentlyUsedLocations().clear()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
