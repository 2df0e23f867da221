package com.dradenia.locus.utils.graphics.icons

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import common.IconNameInput
import o.AppSettings
import o.ButtonPanel
import o.DbTransaction
import app.Group
import o.FolderRegistry
import o.GroupSettingsActivity
import o.IconLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The icon of a tracks folder chosen in the icon chooser: the folder editor's icon opens
 * ChooseIconDialog with the app's track icons, a tap on the first one puts it into the editor and
 * closes the chooser, and the editor's confirm button stores it with the folder.
 */
@RunWith(RobolectricTestRunner::class)
class ChooseIconDialogTest {

    private var folderId = -1L
    private var caller: ActivityController<Activity>? = null
    private var screen: ActivityController<GroupSettingsActivity>? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pickedTrackIconIsStoredWithTheFolder() {
        val storage = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS)
        folderId = storage.insertFolder(Group {
            it.name = "Rides"
            it.icon = IconLoader.DEFAULT_ICON
        })
        DbTransaction.commit()

        val host = Robolectric.buildActivity(Activity::class.java).setup()
        caller = host
        GroupSettingsActivity.startForGroup(host.get(), FolderRegistry.TYPE_TRACKS, folderId, 12)
        val intent = shadowOf(host.get()).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(GroupSettingsActivity::class.java, intent).setup()
        screen = controller
        val act = controller.get()
        idle()

        // the folder's icon opens the chooser
        val input = act.findViewById<IconNameInput>(R.id.input_text_layout_icon_name)
        input.iconView.performClick()
        idle()
        val chooser = act.supportFragmentManager
            .findFragmentByTag(ChooseIconDialog.FRAGMENT_TAG) as ChooseIconDialog
        val dialog: Dialog = chooser.dialog!!
        assertTrue(dialog.isShowing)

        // the grid holds the app's track icons; the first one is tapped
        val grid = dialog.findViewById<RecyclerView>(R.id.recycler_view_icons)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1080, grid.measuredHeight)
        assertTrue(grid.adapter!!.itemCount > 0)
        val first = grid.findViewHolderForAdapterPosition(0)
        assertNotNull(first)
        first!!.itemView.performClick()
        idle()

        // the editor shows the picked icon and the chooser is gone
        val picked = input.getIcon()
        assertTrue(picked, picked.startsWith("ic_type_"))
        assertFalse(dialog.isShowing)

        act.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // read back from the tracks database
        assertEquals(picked, storage.getFolder(folderId)!!.icon)
    }

    // the screens go, the folder is removed, and so is the chooser's remembered icon pack
    @After
    fun tearDown() {
        screen?.let { it.pause().stop().destroy() }
        caller?.let { it.pause().stop().destroy() }
        if (folderId >= 0) {
            FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
                .delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        AppSettings.get().remove("KEY_I_LAST_ICONS_TRACK")
    }
}
