package o

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The voice row of the guidance's "Voice" settings page opens the voice dialog: no voice, the
 * text-to-speech voice and the voice installed in the voices folder (its .vif names it, its .bmp
 * gives its icon); the installed voice picked is unpacked and stored as the guidance voice.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationVoiceChooseTest {

    private val dir = File(AppInfo.DIR_EXT + "data/nav_audio/")

    @Test
    fun installedVoicePickedInItsDialogIsStored() {
        dir.mkdirs()
        File(dir, "czech.vif").writeText("Czech - Jana\n")
        ZipOutputStream(FileOutputStream(File(dir, "czech.zip"))).use { zip ->
            zip.putNextEntry(ZipEntry("turn_left.ogg"))
            zip.write(ByteArray(16))
            zip.closeEntry()
        }
        FileOutputStream(File(dir, "czech.bmp")).use {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 243)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page.findPreference<Preference>("KEY_PREF_NAVIGATION_CHOOSE_VOICE")!!.performClick()
        ShadowLooper.idleMainLooper()

        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is RecyclerView }.first() as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val items = (list.adapter as MenuAdapter).items
        assertEquals(listOf(main.getString(com.dradenia.locus.core.R.string.no_voice),
                main.getString(com.dradenia.locus.core.R.string.text_to_speech), "Jana"),
                items.map { (it.title ?: main.getString(it.titleRes)).toString() })
        assertTrue(items[2].icon is android.graphics.drawable.Drawable)

        val row = find(list) { it is TextView && it.text.toString() == "Jana" }.single()
        generateSequence(row) { it.parent as? View }.first { it.parent === list }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("czech", PrefsRegistry.navigationVoice.lastVoiceBase)
        assertEquals("czech", AppSettings.getInstance().getString("KEY_S_LAST_VOICE_BASE", ""))
        assertTrue(File(app.StorageDirs.getDirectory(app.StorageDirs.DirType.NAV_AUDIO), "czech/turn_left.ogg").exists())
    }

    @Test
    fun storedVoiceIsTheOnlyOneShownSelectedBesideAVoiceWhoseNameStartsLikeIt() {
        dir.mkdirs()
        for (base in listOf("czech", "czech_petr")) {
            File(dir, "$base.vif").writeText("Czech - $base\n")
            File(dir, "$base.zip").writeBytes(ByteArray(1))
        }
        PrefsRegistry.navigationVoice.setVoiceBase("czech")
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 243)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page.findPreference<Preference>("KEY_PREF_NAVIGATION_CHOOSE_VOICE")!!.performClick()
        ShadowLooper.idleMainLooper()

        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is RecyclerView }.first() as RecyclerView
        val items = (list.adapter as MenuAdapter).items
        assertEquals(listOf("czech"), items.filter { it.isSelected }.map { it.title.toString() })
    }

    private fun find(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(find(v.getChildAt(i), test))
        return res
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
        PrefsRegistry.navigationVoice.setVoiceBase("")
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
