package com.dradenia.locus.features.store.gui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import java.util.UUID
import o.AppContext
import o.AppSettings
import o.LoginActivity
import o.TasksQueueDialog
import o.VoucherConsumeDialogFragment
import o.features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The store screen's drawer menu (`StoreMenuFragment`, the content of the drawer that the store
 * screen enables): opened from the main screen's store, its voucher entry opens the voucher
 * dialog, its downloads entry the tasks queue, and its change of account signs the store's user out.
 */
@RunWith(RobolectricTestRunner::class)
class StoreMenuTest {

    @Before
    fun setUp() = removeProjects()

    @After
    fun tearDown() {
        AppSettings.userProfile = null
        removeProjects()
    }

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = o.ProjectManager.getInstance()
        for (p in projects.sorted(o.ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun voucherEntryOpensVoucherDialog() {
        val store = openStoreDrawer()
        clickEntry(store, R.string.voucher_use)

        val dialog = store.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CONSUME_VOUCHER")
        assertTrue(dialog is VoucherConsumeDialogFragment)
        assertTrue((dialog as VoucherConsumeDialogFragment).requireDialog().isShowing)
    }

    @Test
    fun downloadsEntryOpensTasksQueue() {
        val store = openStoreDrawer()
        clickEntry(store, R.string.current_downloads)

        val dialog = store.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TASKS_QUEUE")
        assertTrue(dialog is TasksQueueDialog)
        assertTrue((dialog as TasksQueueDialog).requireDialog().isShowing)
    }

    @Test
    fun changeAccountEntrySignsOut() {
        val store = openStoreDrawer()
        AppSettings.userProfile = UserProfileStore(UUID.randomUUID(), 5f, 0, "", arrayOf(), arrayOf())
        clickEntry(store, R.string.change_store_account)

        // asked first; yes forgets the store's user, signs out through the sign-in screen and closes the store
        val question = ShadowDialog.getLatestDialog() as common.CustomDialog
        question.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppSettings.userProfile)
        val started = shadowOf(store).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("taskType", 0))
        assertTrue(store.isFinishing)
    }

    // the store screen from the main screen's store feature, its drawer opened
    private fun openStoreDrawer(): StoreActivity {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        AppContext.get().features.openFeature(main, 103)
        val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        store.openDrawer()
        shadowOf(Looper.getMainLooper()).idle()
        return store
    }

    // taps the drawer menu's row titled [title]
    private fun clickEntry(store: StoreActivity, title: Int) {
        val list = findList(store.findViewById<ViewGroup>(R.id.drawer_layout_content))!!
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        val text = store.getString(title)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findList(v: View): RecyclerView? = when (v) {
        is RecyclerView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
