package com.dradenia.locus.features.store.updates

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.StoreAccounts
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.AppSettings
import o.features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServerStandIn

/**
 * The store's updates dialog, opened on the store screen by the updates entry of its drawer menu,
 * checks the store for updates of the items its signed-in user bought: the store's user has
 * bought nothing, so no item is listed and all is up to date.
 */
@RunWith(RobolectricTestRunner::class)
class CheckForUpdatesDialogTest {

    private var dialog: CheckForUpdatesDialog? = null

    // no user signed in yet (the store's account is one for the process; other tests sign in)
    @Before
    fun setUp() {
        StoreAccounts.instance().logOut()
        restartMainThreadEvents()
        removeProjects()
    }

    // Robolectric drops the main looper's messages between tests; EventBus's main-thread poster then
    // waits for the one an earlier test left and delivers no event: it is started again
    private fun restartMainThreadEvents() {
        val bus = org.greenrobot.eventbus.EventBus.getDefault()
        val poster = bus.javaClass.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(bus)
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
    }

    @After
    fun tearDown() {
        dialog?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        shadowOf(Looper.getMainLooper()).idle()
        StoreAccounts.instance().logOut()
        AppSettings.userProfile = null
        removeProjects()
    }

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = o.ProjectManager.getInstance()
        for (p in projects.sorted(o.ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun userWhoBoughtNothingHasNoUpdates() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            StoreAccounts.instance().logIn { }
            waitFor { AppSettings.getLoggedUser() != null && StoreAccounts.instance().account() != null }

            // the updates entry of the store's drawer menu
            store.openDrawer()
            shadowOf(Looper.getMainLooper()).idle()
            val list = recycler(store.findViewById<ViewGroup>(R.id.drawer_layout_content))!!
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            val title = store.getString(R.string.check_for_updates)
            (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(title) }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            dialog = store.supportFragmentManager.findFragmentByTag("DIALOG_UPDATES") as CheckForUpdatesDialog
            val window = dialog!!.requireDialog().window!!.decorView
            val expected = store.getString(R.string.check_for_updates_ok)
            waitFor { texts(window).contains(expected) }

            // no item row
            assertEquals(0, window.findViewById<LinearLayout>(R.id.linear_layout_container).childCount)
        }
    }

    private fun recycler(v: View): androidx.recyclerview.widget.RecyclerView? = when (v) {
        is androidx.recyclerview.widget.RecyclerView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { recycler(v.getChildAt(it)) }
        else -> null
    }

    // texts of the shown views
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    // the check of updates takes several seconds here; up to 30 s on a loaded machine
    private fun waitFor(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
