package o

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.Button
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Another app opens the file browser on its remote file page: the address shown is kept in the field's history (AutoCompleteHistory) and offered on the next open. */
@RunWith(RobolectricTestRunner::class)
class RemoteFileHistoryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun displayedAddressIsOfferedNextTime() {
        val url = "https://example.org/route.gpx"
        var browser = start(url)
        val field = browser.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_remote_file)
        assertEquals(url, field.text.toString())
        browser.findViewById<Button>(R.id.buttonDisplayRemoteFile).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(browser.supportFragmentManager.findFragmentByTag("DIALOG_TAG_LOAD_REMOTE_FILE"))
        assertEquals("$url;", AppSettings.getString("KEY_S_IMPORT_REMOTE_FILE", ""))

        browser = start(null)
        val next = browser.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_view_remote_file)
        assertEquals(1, next.adapter.count)
        assertEquals(url, (next.adapter.getItem(0) as HistoryItem).text)
    }

    @Test
    fun addressesAreKeptNewestFirst() {
        display("https://example.org/a.gpx")
        display("https://example.org/b.gpx")
        display("https://example.org/c.gpx")
        assertEquals("https://example.org/c.gpx;https://example.org/b.gpx;https://example.org/a.gpx;",
            AppSettings.getString("KEY_S_IMPORT_REMOTE_FILE", ""))
    }

    @Test
    fun addressThatExtendsAnEarlierOneIsKept() {
        display("https://example.org/route.gpx")
        display("https://example.org/route.gpx.zip")
        assertEquals("https://example.org/route.gpx.zip;https://example.org/route.gpx;",
            AppSettings.getString("KEY_S_IMPORT_REMOTE_FILE", ""))
    }

    // the address is shown through the page's button, which keeps it in the history
    private fun display(url: String) {
        start(url).findViewById<Button>(R.id.buttonDisplayRemoteFile).performClick()
        ShadowLooper.idleMainLooper()
    }

    // the browser as another app starts it (PICK_FILE), with only the remote file page
    private fun start(prefill: String?): FileBrowser {
        val intent = Intent("org.openintents.action.PICK_FILE").setClassName(app, FileBrowser::class.java.name)
            .putExtra("allowedSources", intArrayOf(2))
        if (prefill != null) intent.putExtra("remoteFilePrefill", prefill)
        val browser = Robolectric.buildActivity(FileBrowser::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return browser
    }

    @After
    fun tearDown() {
        AppSettings.remove("KEY_S_IMPORT_REMOTE_FILE")
    }
}
