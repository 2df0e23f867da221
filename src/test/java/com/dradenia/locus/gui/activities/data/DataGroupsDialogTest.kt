package com.dradenia.locus.gui.activities.data

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.Callbacks
import o.DataManager
import o.DatabaseProvider
import o.FolderRegistry
import o.HostActivity
import o.TextInputActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Groups dialog of the data manager, points: with no groups it shows its empty state, whose
 * action asks for a name (the text input screen); the name returned is stored as a group of
 * folders in the points database, listed by the dialog and by the points folder list's groups,
 * and the host is told that the groups changed.
 */
@RunWith(RobolectricTestRunner::class)
class DataGroupsDialogTest {

    /** Host of the dialog, as the data manager's screen is: it takes the groups' changes. */
    class GroupsHost : HostActivity(), Callbacks {
        var changes = 0
        override fun notifyDataChanged() {
            changes++
        }
    }

    private var controller: ActivityController<GroupsHost>? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun groupNamedFromEmptyStateIsStoredAndListed() {
        val host = Robolectric.buildActivity(GroupsHost::class.java).setup()
        controller = host
        val act = host.get()
        DataGroupsDialog.show(act, FolderRegistry.TYPE_POINTS)
        idle()
        val dialog = act.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_GROUPS") as DataGroupsDialog
        val root = dialog.dialog!!.window!!.decorView

        // no groups yet: the empty state's action opens the name input
        val action = views(root).filterIsInstance<ImageButton>()
            .single { it !is FloatingActionButton && it.isShown }
        action.performClick()
        idle()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(TextInputActivity::class.java.name, started.intent.component!!.className)
        assertEquals(act.getString(R.string.add_new_group), started.intent.getStringExtra("EXTRA_S_TITLE"))

        // the name typed there comes back as the screen's result
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("text", "Trips"))
        idle()

        val groups = DatabaseProvider.getStore(FolderRegistry.TYPE_POINTS).getGroups(false)
        assertEquals(listOf("Trips"), groups.map { it.title.toString() })
        assertEquals(listOf("Trips"), DataManager.getInstance().getRootFolders(null).map { it.name })
        assertEquals(1, act.changes)
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.fab).visibility)
    }

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else listOf(view)

    // the dialog and its host go, and the groups stored are removed
    @After
    fun tearDown() {
        val store = DatabaseProvider.getStore(FolderRegistry.TYPE_POINTS)
        store.getGroups(false).forEach { store.deleteGroup(it.getId()) }
        controller?.let { c ->
            (c.get().supportFragmentManager.findFragmentByTag("DIALOG_TAG_DATA_GROUPS") as? DataGroupsDialog)
                ?.dismissAllowingStateLoss()
            c.pause().stop().destroy()
        }
        controller = null
    }
}
