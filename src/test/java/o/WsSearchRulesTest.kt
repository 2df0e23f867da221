package o

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.maps.services.Type
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The rules of the web-service search dialog (WsSearchDialog with FeatureLoader) of the map
 * manager's add-maps menu: a query shorter than three characters starts no search, the list shown
 * stays; a query matching no service says so instead of a list; a service the user has added
 * already is refused by name, without the question that adds it.
 */
@RunWith(RobolectricTestRunner::class)
class WsSearchRulesTest {

    private lateinit var library: WslLibraryStandIn

    @Before
    fun startLibrary() {
        library = WslLibraryStandIn(Uri.parse(ResourceUtils.getString(R.string.wsl_uri_wsl)).port)
    }

    private lateinit var main: MainActivityGis

    private fun open(): View {
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        main.showDialog(WsSearchDialog(), "DIALOG_TAG_ADD_SERVICE")
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_SERVICE") as WsSearchDialog
        return dialog.dialog!!.window!!.decorView
    }

    @Test
    fun shortQueryStartsNoSearch() {
        val content = open()
        val list = content.findViewById<RecyclerView>(R.id.recycler_view_content)
        val input = content.findViewById<EditText>(R.id.edit_text_input)
        val featured = titles(list)
        assertEquals(4, featured.size)
        // two characters: no search, the featured services stay
        input.setText("ro")
        idle()
        assertEquals(featured, titles(list))
        input.setText("road")
        idle()
        assertEquals(listOf("Roads WFS"), titles(list))
        // shortened again: the last results stay
        input.setText("ro")
        idle()
        assertEquals(listOf("Roads WFS"), titles(list))
    }

    @Test
    fun nothingFoundSaysSo() {
        val content = open()
        content.findViewById<EditText>(R.id.edit_text_input).setText("glacier")
        idle()
        val message = content.findViewById<TextView>(R.id.text_view_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(main.getString(R.string.wls_search_found_nothing), message.text.toString())
        assertEquals(View.GONE, content.findViewById<View>(R.id.recycler_view_content).visibility)
    }

    @Test
    fun addedServiceRefused() {
        WsServiceManager.addService(AppContext.context, Type.WMS, "http://127.0.0.1/ws/1", "", "")
        val content = open()
        val list = content.findViewById<RecyclerView>(R.id.recycler_view_content)
        content.findViewById<EditText>(R.id.edit_text_input).setText("ortho")
        idle()
        assertEquals(listOf("Orthophoto WMS"), titles(list))
        val before = ShadowDialog.getLatestDialog()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(main.getString(R.string.item_X_already_exist, "Orthophoto WMS"), ShadowToast.getTextOfLatestToast())
        // no question to add it
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun rowBoundAgainShowsItsTagsOnce() {
        val icon = java.io.File.createTempFile("tag", ".png")
        icon.outputStream().use {
            android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        val tags = arrayOf(TagItem("roads", "Roads", icon.absolutePath, "transport"))
        val text = TextView(AppContext.context)
        val group = TagIconGroup(AppContext.context)
        // a list row is bound, then bound again when it is reused
        ServiceManager.bindTags(text, group, tags)
        ServiceManager.bindTags(text, group, tags)
        assertEquals(1, group.childCount)
        icon.delete()
    }

    @After
    fun tearDown() {
        // the dialog unregisters from the event bus when it goes
        if (::main.isInitialized) {
            (main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ADD_SERVICE") as? WsSearchDialog)?.dismissAllowingStateLoss()
            idle()
        }
        library.close()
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
}
