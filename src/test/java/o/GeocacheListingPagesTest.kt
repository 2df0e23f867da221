package o

import app.Group

import android.content.ContentValues
import android.view.View
import android.webkit.WebView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A geocache point with a listing and an image, opened on the point screen the way a point list
 * opens it (RecordEditor -> PointEditor -> WaypointActivity): the listing page (11) shows its
 * descriptions as HtmlTextHelper's document, the images page (12) OfflineImages' images tab.
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheListingPagesTest {

    private var pointId = -1L
    private var folderId = -1L

    @Before
    fun setUp() = removeProjects()

    @Test
    fun listingAndImagesPagesShown() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Caches" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        pointId = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old oak cache")
            put("latitude", 50.1)
            put("longitude", 14.4)
        })
        val point = RecordStore.get(db, pointId) as ProfileRecord
        point.gcData = EventData().apply {
            descriptions = arrayOf("A short walk.", "Look under the <b>old oak</b>.")
            images().add(EventData.Image("Spoiler", "https://img.example.com/oak.jpg"))
        }

        RecordEditor.open(main, point, false, null)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent).setup().get()

        screen.selectPage(11L)
        ShadowLooper.idleMainLooper()
        assertTrue(pages(screen).any { it.contains("A short walk.") && it.contains("Look under the <b>old oak</b>.") })

        screen.selectPage(12L)
        ShadowLooper.idleMainLooper()
        assertTrue(pages(screen).any { it.contains("<h4>Spoiler</h4>") && it.contains("<img src=\"https://img.example.com/oak.jpg\">") })
    }

    @Test
    fun scriptIsAddedWithoutDroppingAPageWithoutHeadAndBody() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val args = WebViewFragment.dataArgs("", "<p>Look under the <b>old oak</b>.</p>", true)
        WebViewFragment.addScript(args, "<script>function editPage() {}</script>")
        val page = WebViewFragment().apply { applyArguments(args) }
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ShadowLooper.idleMainLooper()

        val data = shadowOf(page.requireView().findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data
        assertTrue(data.orEmpty().contains("<p>Look under the <b>old oak</b>.</p>"))
    }

    @Test
    fun backOnAPageGivenAsDataBeforeItHasAnAddress() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val page = WebViewFragment().apply {
            applyArguments(WebViewFragment.dataArgs("https://cache.example.com/", "<p>Old oak.</p>", true))
        }
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ShadowLooper.idleMainLooper()

        assertTrue(page.requireView().findViewById<View>(R.id.button_back).performClick())
    }

    // HTML the screen's web pages loaded
    private fun pages(screen: WaypointActivity): List<String> =
        screen.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().mapNotNull { f ->
            f.view?.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
        }

    @After
    fun tearDown() {
        val db = DatabaseProvider.getDatabase()
        if (pointId >= 0) db.delete("waypoints", "_id = ?", arrayOf(pointId.toString()))
        if (folderId >= 0) db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        removeProjects()
    }

    // the main screen leaves a project behind (free limit: one project)
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
