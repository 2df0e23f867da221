package o

import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowLooper
import stubs.tiles.WmsServerStandIn
import java.util.concurrent.TimeUnit

/**
 * The web-service search dialog, shown over the main screen as the map manager's add-maps menu
 * shows it, lists the library's services (the library stand-in's at wsl_uri_wsl), narrows them to a query,
 * and a service tapped and confirmed is added to the user's web services; a WMS service's info
 * (its row menu) is read by the WMS client (MapProviderManager's WMS manager, WmsProvider) and opens
 * the map manager on the service, named by the title its capabilities give.
 */
@RunWith(RobolectricTestRunner::class)
class WsSearchDialogTest {

    private lateinit var library: WslLibraryStandIn

    @Before
    fun startLibrary() {
        library = WslLibraryStandIn(Uri.parse(ResourceUtils.getString(R.string.wsl_uri_wsl)).port)
    }

    @Test
    fun searchedServiceIsAdded() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0; longitude = 14.0; time = System.currentTimeMillis(); accuracy = 5f
        }, GnssSourceMode.GNSS)

        main.showDialog(WsSearchDialog(), "DIALOG_TAG_ADD_SERVICE")
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_SERVICE") as WsSearchDialog
        val content = dialog.dialog!!.window!!.decorView
        val list = content.findViewById<RecyclerView>(R.id.recycler_view_content)
        // featured services: a header and the three of the catalogue
        assertEquals(listOf("Recommended", "Orthophoto WMS", "Topographic WMTS", "Roads WFS"), titles(list))

        content.findViewById<EditText>(R.id.edit_text_input).setText("ortho")
        idle()
        assertEquals(listOf("Orthophoto WMS"), titles(list))

        // tapped and confirmed: the service is added
        assertFalse(WsServiceManager.isAdded("http://127.0.0.1/ws/1"))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val question = ShadowDialog.getLatestDialog().window!!.decorView
        find(question, main.getString(R.string.yes)).performClick()
        idle()
        assertTrue(WsServiceManager.isAdded("http://127.0.0.1/ws/1"))
    }

    @Test
    fun wmsServiceInfoIsReadByTheWmsClient() {
        val server = WmsServerStandIn.start()
        servers += server
        WslCatalog.services[0].url = server.url()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        main.showDialog(WsSearchDialog(), "DIALOG_TAG_ADD_SERVICE")
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_SERVICE") as WsSearchDialog
        val list = dialog.dialog!!.window!!.decorView.findViewById<RecyclerView>(R.id.recycler_view_content)
        assertEquals("Orthophoto WMS", titles(list)[1])

        list.getChildAt(1).findViewById<View>(com.dradenia.android.library.core.R.id.image_button_menu).performClick()
        idle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(main.getString(R.string.info), popup.menu.getItem(0).title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))

        var started: android.content.Intent? = null
        val end = System.currentTimeMillis() + 15_000
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
            started = shadowOf(main).nextStartedActivity
        }
        assertEquals("o.MapManagerActivity", started!!.component!!.className)
        assertEquals("WMS", started.getStringExtra("EXTRA_WS_SERVICE_TYPE"))
        assertEquals("Stand-in WMS", started.getStringExtra("EXTRA_WS_SERVICE_NAME"))
    }

    private val servers = ArrayList<WmsServerStandIn>()

    @After
    fun tearDown() {
        servers.forEach { it.close() }
        library.close()
        WslCatalog.services[0].url = "http://127.0.0.1/ws/1"
        AppContext.context.getSharedPreferences("ws_services", 0).edit().clear().commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        // the library stand-in answers on the HTTP client's threads, the loader goes on on the main one
        val calls = HttpClientProvider.client.dispatcher
        val end = System.currentTimeMillis() + 10_000
        while ((calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle) &&
            System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun titles(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { i ->
            val v = list.getChildAt(i)
            if (v is TextView) v.text.toString() else v.findViewById<TextView>(R.id.text_view_top).text.toString()
        }
    }

    private fun find(v: View, text: String): View {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) {
            val f = runCatching { find(v.getChildAt(i), text) }.getOrNull()
            if (f != null) return f
        }
        throw AssertionError("no view with text $text")
    }
}
