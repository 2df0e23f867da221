package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.features.subscription.SubsInfoDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServerStandIn

/**
 * The purchase screen opened as the subscription limit's buy button opens it: the store's premium
 * subscription is shown, buying it is refused by the store (not paid) and the user stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseUnpaidTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        idle()
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is LinearLayout -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        // the store profile read before the purchase screen opened
        AppSettings.userProfile = null
    }

    @Test
    fun subscriptionBoughtIsRefusedUnpaid() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        manager.createProject(null, "Old plots", "", 10)
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            assertTrue(MenuRegistry.open(10301, main))
            val projects = Robolectric.buildActivity(ProjectsActivity::class.java, app.nextStartedActivity)
                .setup().get()
            idle()
            addMenuEntry(projects, projects.getString(R.string.new_project))
            idle()
            val info = projects.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SUBS_INFO") as SubsInfoDialog
            info.dialog!!.window!!.decorView.findViewById<Button>(R.id.button_subs_positive).performClick()
            idle()

            // the purchase screen for subscriptions, with the store's premium subscription
            val intent = app.nextStartedActivity
            assertEquals(PurchaseActivity::class.java.name, intent.component!!.className)
            assertEquals("SUBS", intent.getStringExtra("mode"))
            val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
            val items = purchase.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout_items)
            waitFor { texts(items).contains(StoreServerStandIn.PREMIUM_YEAR_NAME) }
            val row = (0 until items.childCount).map { items.getChildAt(it) }
                .first { texts(it).contains(StoreServerStandIn.PREMIUM_YEAR_NAME) }
            assertTrue(texts(row).contains(StoreServerStandIn.PREMIUM_YEAR_DESCRIPTION))

            // buying it: the store answers "not paid"
            row.findViewById<Button>(com.dradenia.locus.core.R.id.button_purchase).performClick()
            val message = purchase.findViewById<TextView>(com.dradenia.locus.core.R.id.text_view_purchase_message)
            waitFor { message.text.contains("Not paid") }
            assertEquals(View.VISIBLE, message.visibility)
            assertTrue(message.text.toString(), message.text.contains("Not paid"))
        }
        // the user stays unpaid
        assertNull(AppSettings.premiumSubscriptions)
        assertNull(LicenseHolder.get().data)
        assertEquals(1, ProjectLimits.current().maxProjects())
    }

    @Test
    fun wrongVoucherCodeIsRefused() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            VoucherConsumeDialogFragment().show(main.supportFragmentManager, "DIALOG_TAG_VOUCHER")
            idle()
            val dialog = (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_VOUCHER")
                    as VoucherConsumeDialogFragment).dialog!!
            dialog.findViewById<android.widget.EditText>(com.dradenia.locus.core.R.id.edit_text_voucher_code)!!
                .setText("ABCD-1234")
            dialog.window!!.decorView.findViewWithTag<Button>(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick()
            val error = dialog.findViewById<TextView>(com.dradenia.locus.core.R.id.text_view_detail_error)!!
            waitFor { error.visibility == View.VISIBLE }
            assertEquals("Unknown voucher code", error.text.toString())
        }
        assertNull(AppSettings.premiumSubscriptions)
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
