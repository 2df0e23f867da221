package o

import android.content.DialogInterface
import android.widget.Button
import android.widget.ViewFlipper
import app.StoreAccounts
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.store.StoreServerStandIn

/**
 * The store's account item (the store opened from the main screen) opens the sign-in screen; the
 * e-mail form signs the stand-in user in: the account is there; its logout item signs out: no user.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSignInTest {

    @After
    fun tearDown() {
        StoreAccounts.instance().logOut()
        AccountCache.clear()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun storeAccountItemSignsInAndOut() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

            // the account item opens the sign-in screen
            assertTrue(shadowOf(store).clickMenuItem(1010))
            val intent = shadowOf(store).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, intent.component!!.className)
            val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
            val flipper = login.findViewById<ViewFlipper>(R.id.view_flipper_main)
            assertEquals(0, flipper.displayedChild)

            // e-mail, then password: signed in
            login.findViewById<Button>(R.id.button_email).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(1, flipper.displayedChild)
            val form = flipper.findViewById<android.view.ViewGroup>(R.id.group_email_pass)
            val buttons = form.findViewById<ButtonPanel>(R.id.panel_buttons)
            form.findViewById<ContactField>(R.id.input_text_layout_email).setText("user@example.com")
            buttons.buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            form.findViewById<ContactField>(R.id.input_text_layout_pass_1).setText("secret1")
            buttons.buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { AccountCache.current() != null }
            assertEquals("user@example.com", AccountCache.current()!!.email)
            assertNotNull(StoreAccounts.instance().account())
            assertNotNull(AppSettings.getLoggedUser())
            assertTrue(login.isFinishing)

            // the screen's logout item: no user
            assertTrue(shadowOf(login).clickMenuItem(1))
            assertNull(AccountCache.current())
            assertNull(StoreAccounts.instance().account())
            assertNull(AppSettings.getLoggedUser())
        }
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
