package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.features.subscription.SubsInfoDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Without a subscription (the store stand-in sells nothing, the licence server stand-in refuses)
 * the free limit of one project holds: from the main screen's projects screen, adding a second
 * project shows the subscription info for the projects limit, which reads "not subscribed"
 * (choose a subscription); choosing one buys nothing and the limit still holds.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionLimitTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun secondProjectIsLockedWithoutSubscription() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        manager.createProject(null, "Old plots", "", 10)

        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity)
            .setup().get()
        idle()

        // no licence: one project is the limit
        assertNull(LicenseHolder.get().data)
        assertEquals(1, ProjectLimits.current().maxProjects())

        // the add menu's new project entry shows the subscription info instead of the new project's editor
        addMenuEntry(activity, activity.getString(R.string.new_project))
        idle()
        val info = activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SUBS_INFO") as SubsInfoDialog
        val content = info.dialog!!.window!!.decorView
        assertEquals(activity.getString(R.string.subs_info_limit_projects),
            content.findViewById<TextView>(R.id.text_view_question).text.toString())
        // not subscribed: the button offers to choose a subscription
        val positive = content.findViewById<Button>(R.id.button_subs_positive)
        assertEquals(activity.getString(com.dradenia.locus.core.R.string.choose_subscription), positive.text.toString())

        // choosing a subscription buys nothing: the limit still holds
        positive.performClick()
        idle()
        assertNull(LicenseHolder.get().data)
        addMenuEntry(activity, activity.getString(R.string.new_project))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SUBS_INFO") is SubsInfoDialog)
        assertEquals(1, manager.projectCount(false))
    }

    // the list's add menu opened, its entry [text] clicked
    private fun addMenuEntry(activity: ProjectsActivity, text: String) {
        val menu = activity.findViewById<FloatingActionMenu>(R.id.fam_add_project)
        menu.findViewById<View>(com.dradenia.android.library.core.R.id.fab).performClick()
        fun label(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { label(g.getChildAt(it)) } }
        label(menu)!!.performClick()
    }
}
