package o

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.features.intentHandler.OAuthReceiverActivity
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A browser returns from a sign-in with the app's OAuth callback link: the manifest's filter finds
 * OAuthReceiverActivity, which hands the callback (with its code) to the main screen and finishes.
 */
@RunWith(RobolectricTestRunner::class)
class OAuthReceiverTest {

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun oauthCallbackIsHandedToTheMainScreen() {
        val callback = "locus://oauth.callback/googleEx?code=4%2F0Abc&state=xyz"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(callback))
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity takes the OAuth callback", found)
        assertEquals(OAuthReceiverActivity::class.java.name, found!!.activityInfo.name)

        val receiver = Robolectric.buildActivity(OAuthReceiverActivity::class.java,
                Intent(intent).setClassName(app, found.activityInfo.name)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, receiver.isFinishing)

        val opened = shadowOf(app).nextStartedActivity
        assertNotNull("the callback opened no screen", opened)
        assertEquals(MainActivityGis::class.java.name, opened.component!!.className)
        assertEquals(callback, opened.dataString)
        assertEquals("4/0Abc", opened.data!!.getQueryParameter("code"))

        Robolectric.buildActivity(MainActivityGis::class.java, opened).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
