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
 * The store's updates dialog, shown on the store screen as the store's drawer menu shows it,
 * checks the store for updates of the items its signed-in user bought: the store's user has
 * bought nothing, so no item is listed and all is up to date.
 */
@RunWith(RobolectricTestRunner::class)
class CheckForUpdatesDialogTest {

    private var dialog: CheckForUpdatesDialog? = null

    @Before
    fun setUp() = removeProjects()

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

            dialog = CheckForUpdatesDialog().also { store.showDialogFragment(it, "DIALOG_UPDATES") }
            shadowOf(Looper.getMainLooper()).idle()
            val window = dialog!!.requireDialog().window!!.decorView
            val expected = store.getString(R.string.check_for_updates_ok)
            waitFor { texts(window).contains(expected) }

            // no item row
            assertEquals(0, window.findViewById<LinearLayout>(R.id.linear_layout_container).childCount)
        }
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
