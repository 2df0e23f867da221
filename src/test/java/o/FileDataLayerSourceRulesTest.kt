package o

import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A project's file data layers as `Project.addLayerFileDataEntries` adds them
 * (`LayerFileData(file, project)`): a file from outside the project is copied into the
 * project's file data folder under its name, a second file of that name replaces the layer, a
 * missing file adds no layer and leaves the other layers' copies, and the source kept in the
 * layer's stored form is copied again when it changed and the layer is loaded.
 */
@RunWith(RobolectricTestRunner::class)
class FileDataLayerSourceRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()
    private lateinit var activity: MainActivityGis
    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        manager.reloadProjects()
        activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        tearDown()
        project = manager.createProject(null, "Routes", "", 10)
        project.setOpened(true)
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun aFileFromOutsideIsCopiedIntoTheProjectUnderItsName() {
        val source = source("trips", "route.kml", "<kml>A</kml>")
        add(source)

        val layer = fileLayers().single()
        assertEquals("route.kml", layer.getFileName())
        val copy = File(project.getFileDataDir(), "route.kml")
        assertEquals(copy, layer.cachedFile())
        assertEquals("<kml>A</kml>", copy.readText())
        assertTrue(layer.isValid())
        // the source stays where it was
        assertEquals("<kml>A</kml>", source.readText())
    }

    @Test
    fun aSecondFileOfTheSameNameReplacesTheLayerAndItsCopy() {
        add(source("trips", "route.kml", "<kml>A</kml>"))
        add(source("other", "route.kml", "<kml>B</kml>"))

        val layer = fileLayers().single()
        assertEquals("route.kml", layer.getFileName())
        assertEquals("<kml>B</kml>", layer.cachedFile().readText())
    }

    @Test
    fun aMissingFileAddsNoLayerAndLeavesTheOtherLayersCopies() {
        add(source("trips", "route.kml", "<kml>A</kml>"))
        val gone = File(tmp.root, "trips/gone.kml")

        add(gone, source("trips", "track.gpx", "<gpx/>"))

        assertEquals(listOf("track.gpx", "route.kml"), fileLayers().map { it.getFileName() })
        assertEquals("<kml>A</kml>", File(project.getFileDataDir(), "route.kml").readText())
        assertEquals("<gpx/>", File(project.getFileDataDir(), "track.gpx").readText())
    }

    @Test
    fun theStoredLayerCopiesItsChangedSourceAgainWhenLoaded() {
        val source = source("trips", "route.kml", "<kml>A</kml>")
        add(source)
        val layer = fileLayers().single()

        // the layer as the project's state file keeps it and reads it back
        val read = ByteReader(layer.getAsBytes()).let { LayerFileData().apply { read(it) } }
        read.setIoRoot(project)
        assertEquals("route.kml", read.getFileName())

        source.writeText("<kml>B</kml>")
        read.setActive(true, false)
        assertEquals("<kml>B</kml>", File(project.getFileDataDir(), "route.kml").readText())
        read.setActive(false, false)
    }

    @Test
    fun aFileInASubfolderOfTheFileDataFolderIsCopiedIntoIt() {
        val source = File(project.getFileDataDir(), "trips/route.kml").apply {
            parentFile!!.mkdirs()
            writeText("<kml>A</kml>")
        }
        add(source)

        assertEquals(File(project.getFileDataDir(), "route.kml"), fileLayers().single().cachedFile())
        assertEquals("<kml>A</kml>", File(project.getFileDataDir(), "route.kml").readText())
    }

    private fun source(folder: String, name: String, text: String): File =
        File(tmp.root, "$folder/$name").apply {
            parentFile!!.mkdirs()
            writeText(text)
        }

    private fun fileLayers(): List<LayerFileData> = project.getLayers().filterIsInstance<LayerFileData>()

    /** Adds the files as the file picker's result does and waits for the adding task to end. */
    private fun add(vararg files: File) {
        project.addLayerFileDataEntries(activity, files.map { DownloadEntry(it.absolutePath) }.toTypedArray())
        // the task copies the files on a worker thread, one after another, and ends on the main
        // thread: wait until each file that exists has its one layer and the whole of its copy
        val added = files.filter { it.exists() }.map { it.name to it.readText() }
        fun copied(): Boolean = try {
            val now = fileLayers()
            added.all { (name, text) ->
                val same = now.filter { it.getFileName() == name }
                same.size == 1 && same[0].cachedFile().let { it.isFile && it.readText() == text }
            }
        } catch (e: RuntimeException) {
            false // the worker thread changed the project's layers while they were read
        }
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline && !copied()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
