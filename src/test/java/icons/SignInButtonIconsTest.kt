package icons

import android.widget.Button
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppContext
import o.LoginActivity
import o.ProjectManager
import o.ProjectsManager
import o.features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServerStandIn

/**
 * The sign-in screen, opened by the store's account item, puts the icon of each sign-in way at the
 * start of its button (IconBuilder, at the default icon size).
 */
@RunWith(RobolectricTestRunner::class)
class SignInButtonIconsTest {

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun signInButtonsShowTheirIconsAtTheStart() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            AppContext.get().features.openFeature(main, 103)
            val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            shadowOf(store).clickMenuItem(1010)
            val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(store).nextStartedActivity).setup().get()

            // 24 dp, the default size of an icon beside a text
            val px = (24 * login.resources.displayMetrics.density).toInt()
            for (id in intArrayOf(R.id.button_google, R.id.button_facebook, R.id.button_email)) {
                val icon = login.findViewById<Button>(id).compoundDrawables[0]
                assertNotNull(icon)
                assertEquals(px, icon.bounds.width())
                assertEquals(px, icon.bounds.height())
            }
        }
    }
}
