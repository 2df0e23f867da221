package o

import com.dradenia.locus.gis.core.MainActivityGis
import o.LocalThemeManager.ThemeVersion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Which render themes the vector maps' theme screen is offered from the themes folder
 * (LocalThemeManager.getThemesExternal): each XML file of a theme folder and each XML entry of a
 * theme ZIP, titled by its file name and listed by title; the version read from the theme (a
 * version 3 theme with bitmap symbols is the extended kind, none is unknown, above 4 a future one)
 * and only the versions asked for; other files are no themes.
 */
@RunWith(RobolectricTestRunner::class)
class MapThemeListRulesTest {

    private val made = ArrayList<File>()

    @Before
    fun setUp() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val root = File(LocalThemeManager.getThemeLocation()!!.path()!!)
        val folder = File(root, "Trails").also { made.add(it) }
        folder.mkdirs()
        File(folder, "Summer.xml").writeText(theme("4", ""))
        File(folder, "Winter.xml").writeText(theme("3", "<rule e=\"node\" k=\"*\" v=\"*\"><symbol src=\"file:/a.png\"/></rule>"))
        File(folder, "Draft.xml").writeText("<rendertheme xmlns=\"http://mapsforge.org/renderTheme\"></rendertheme>")
        File(folder, "notes.txt").writeText("not a theme")
        val zip = File(root, "Packed.zip").also { made.add(it) }
        ZipOutputStream(FileOutputStream(zip)).use { z ->
            z.putNextEntry(ZipEntry("Packed.xml"))
            z.write(theme("5", "").toByteArray())
            z.closeEntry()
            z.putNextEntry(ZipEntry("readme.txt"))
            z.write("read me".toByteArray())
            z.closeEntry()
        }
    }

    @After
    fun tearDown() {
        made.forEach { it.deleteRecursively() }
    }

    private fun theme(version: String, rules: String) =
        "<rendertheme xmlns=\"http://mapsforge.org/renderTheme\" version=\"$version\">$rules</rendertheme>"

    private fun ours(list: List<LocalThemeManager.MapTheme>) =
        list.filter { it.title in setOf("Summer", "Winter", "Draft", "Packed", "notes", "readme") }

    @Test
    fun everyThemeFileAndZipEntryListedByTitleWithItsVersion() {
        val themes = ours(LocalThemeManager.themesOfKinds())
        assertEquals(listOf("Draft", "Packed", "Summer", "Winter"), themes.map { it.title })
        assertEquals(listOf(ThemeVersion.UNKNOWN, ThemeVersion.FUTURE, ThemeVersion.V4, ThemeVersion.V3_EXTENDED),
                themes.map { it.version })
        assertEquals(listOf(LocalThemeManager.ThemeLocation.DIRECTORY, LocalThemeManager.ThemeLocation.ZIP_FILE),
                themes.map { it.source }.distinct().sorted())
    }

    @Test
    fun onlyTheVersionsAskedForAreListed() {
        assertEquals(listOf("Summer"), ours(LocalThemeManager.themesOfKinds(ThemeVersion.V4)).map { it.title })
        assertEquals(listOf("Winter"),
                ours(LocalThemeManager.themesOfKinds(ThemeVersion.V3, ThemeVersion.V3_EXTENDED)).map { it.title })
    }
}
