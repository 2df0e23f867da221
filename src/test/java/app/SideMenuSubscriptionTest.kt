package app

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.store.StoreServerStandIn

/**
 * The side menu's subscription row for a user without a licence (the licence checks in force):
 * the row opens the purchase screen for subscriptions, not the licence manager; its menu's
 * "Insert code" asks first, then opens the start of the app, where a licence code is asked for.
 */
@RunWith(RobolectricTestRunner::class)
class SideMenuSubscriptionTest {

    private var main: MainActivityGis? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openMenu(): View {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        main = activity
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        collect(toolbar) { it is ImageButton }.first().performClick()
        idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        return menu.requireView()
    }

    @Test
    fun unlicensedRowOpensSubscriptionsAndCodeEntry() {
        assertFalse(LicenseManager.isLicensed())
        val menu = openMenu()
        val activity = main!!
        val row = rowWithText(menu, activity.getString(R.string.my_subscription))!!
        while (shadowOf(activity.application).nextStartedActivity != null) {
            // skip what the screen started by itself
        }

        // the row: the purchase screen for subscriptions, opened once the store's profile is read
        var started: android.content.Intent? = null
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            row.performClick()
            val deadline = System.currentTimeMillis() + 10_000
            while (started == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                idle()
                started = shadowOf(activity.application).nextStartedActivity
            }
        }
        assertEquals(o.PurchaseActivity::class.java.name, started!!.component!!.className)
        assertEquals("SUBS", started!!.getStringExtra("mode"))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_MANAGE_LICENSE") == null)

        // its menu: "Insert code", confirmed, opens the start of the app
        openMenu()
        val row2 = rowWithText(main!!.supportFragmentManager.findFragmentById(R.id.main_content)!!.requireView(),
            activity.getString(R.string.my_subscription))!!
        row2.findViewById<View>(com.dradenia.android.library.core.R.id.image_button_menu).performClick()
        idle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(activity.getString(com.dradenia.locus.core.R.string.insert_code), popup.menu.getItem(0).title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        idle()
        val question = ShadowDialog.getLatestDialog()
        assertTrue(question.isShowing)
        (question as common.CustomDialog).buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        val start = shadowOf(main!!).nextStartedActivity ?: shadowOf(main!!.application).nextStartedActivity
        assertEquals(main!!.packageManager.getLaunchIntentForPackage(main!!.packageName)!!.component, start.component)
        assertFalse(LicenseManager.isLicensed())
    }

    private fun rowWithText(view: View, text: String): View? =
        collect(view) { it is TextView && it.text.toString() == text }.firstOrNull()
            ?.let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    @After
    fun tearDown() {
        ShadowDialog.getLatestDialog()?.dismiss()
        // the store profile read before the purchase screen opened
        o.AppSettings.userProfile = null
        idle()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
