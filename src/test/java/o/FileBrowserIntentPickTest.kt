package o

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import o.AppInfo
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Another app asks for a file (the OI file manager's action PICK_FILE, with its title extra): the
 * manifest's filter finds the file browser, which shows the title, picks no folder but the file
 * tapped and hands it back; PICK_DIRECTORY picks the folder opened and confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class FileBrowserIntentPickTest {

    private val app = RuntimeEnvironment.getApplication()
    private val folder = File(AppInfo.getRootDir(), "picked-by-other-app")
    private val file = File(folder, "route.gpx")

    @Test
    fun otherAppPicksFileAndFolder() {
        folder.mkdirs()
        file.writeText("<gpx/>")

        val pickFile = Intent("org.openintents.action.PICK_FILE")
            .putExtra("org.openintents.extra.TITLE", "Pick a route")
        var browser = start(pickFile)
        assertEquals("Pick a route", browser.title.toString())
        row(browser, "picked-by-other-app/").performLongClick()
        assertFalse(browser.isFinishing)
        row(browser, "picked-by-other-app/").performClick()
        ShadowLooper.idleMainLooper()
        row(browser, "route.gpx").performClick()
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        assertEquals(file.absolutePath, shadowOf(browser).resultIntent.data!!.path)

        browser = start(Intent("org.openintents.action.PICK_DIRECTORY"))
        // the first-commit page picks a folder by opening it and pressing its confirm button
        row(browser, "picked-by-other-app/").performClick()
        ShadowLooper.idleMainLooper()
        find(browser.window.decorView) { it.id == R.id.fab_confirm && it.isShown }!!.performClick()
        assertTrue(browser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        assertEquals(listOf(folder.absolutePath),
            shadowOf(browser).resultIntent.getStringArrayExtra("itemsData")!!.toList())
    }

    @Test
    fun shownFolderStaysAfterLeavingAndComingBack() {
        folder.mkdirs()
        file.writeText("<gpx/>")
        val pickFile = Intent("org.openintents.action.PICK_FILE")
        val controller = Robolectric.buildActivity(FileBrowser::class.java,
            Intent(pickFile).setClassName(app, FileBrowser::class.java.name)).setup()
        ShadowLooper.idleMainLooper()
        row(controller.get(), "picked-by-other-app/").performClick()
        ShadowLooper.idleMainLooper()

        // the user leaves the browser inside the folder for another app, then comes back
        controller.pause().stop()
        controller.start().resume()
        ShadowLooper.idleMainLooper()
        row(controller.get(), "route.gpx")
    }

    // the activity the system finds for the intent, started with it
    private fun start(intent: Intent): FileBrowser {
        val found = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity takes ${intent.action}", found)
        assertEquals(FileBrowser::class.java.name, found!!.activityInfo.name)
        val browser = Robolectric.buildActivity(FileBrowser::class.java,
            Intent(intent).setClassName(app, found.activityInfo.name)).setup().get()
        ShadowLooper.idleMainLooper()
        return browser
    }

    private fun row(browser: FileBrowser, text: String): TextView {
        val list = find(browser.window.decorView) { it is RecyclerView && it.isShown } as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        val all = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        return all.firstOrNull { it.text.toString() == text } ?: throw AssertionError("$text not in ${all.map { it.text }}")
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                find(v.getChildAt(i), test)?.let { return it }
            }
        }
        return null
    }

    @After
    fun tearDown() {
        folder.deleteRecursively()
        val prefs = AppSettings.sharedPreferences
        prefs.edit().apply {
            prefs.all.keys.filter { it.contains("FILE_BROWSER_LAST_ENTRY2") }.forEach { remove(it) }
        }.commit()
    }
}
