package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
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
import stubs.ntrip.NtripCasterStandIn

/**
 * NTRIP casters through the screens: on the main screen the caster list opens, its add button
 * opens the editor, the mount point field lists the mount points of the caster's source table (a
 * caster on this machine, at the port typed in the editor), the chosen one and the typed values
 * are saved, the new caster is selected in the list, and connecting to it receives the RTCM
 * correction messages.
 */
@RunWith(RobolectricTestRunner::class)
class NtripScreensTest {

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
    }

    @After
    fun tearDown() {
        NtripConnection.disconnect()
        removeProjects()
    }

    @Test
    fun casterFromSourceTableIsSavedSelectedAndStreams() {
        NtripCasterStandIn.start().use { caster ->
            val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
            val fragments = { activity.supportFragmentManager.fragments }

            // the caster list on the main activity
            CasterFragment.show(activity)
            idle()
            val list = fragments().filterIsInstance<CasterFragment>().single()

            // its add button opens the editor of a new caster; the user types name, host and port
            CasterEditFragment.open(list.requireMainActivity())
            idle()
            val editor = fragments().filterIsInstance<NtripEditParamsScreen>().single()
            val model = editor.getViewModel()
            model.name.value = "Local"
            model.hostname.value = "localhost"
            model.port.value = caster.port.toString()

            // a click on the mount point field opens the mount points of the caster's source table
            model.loadMountPoints()
            idle()
            val chooser = fragments().filterIsInstance<MountPointSelectDialog>().single()
            val until = System.currentTimeMillis() + 10000
            while (chooser.getViewModel().mountPointsState.value == MountPointViewModel.MountPointsState.Loading
                && System.currentTimeMillis() < until) {
                idle()
                Thread.sleep(20)
            }
            val mountPoints = (chooser.getViewModel().mountPointsState.value
                as MountPointViewModel.MountPointsState.Success).mountPoints
            assertEquals(listOf("RTCM32", "RTCM23"), mountPoints.map { it.name })

            // a row clicked: the mount point goes to the editor and the dialog closes
            chooser.getViewModel().onMountPointSelected(mountPoints[0])
            idle()
            assertEquals("RTCM32", model.mountPoint.value.name)
            assertFalse(fragments().contains(chooser))

            // saved: the editor closes and the list shows the new caster
            model.save()
            idle()
            assertFalse(fragments().contains(editor))
            val saved = list.viewModel.casters.value.single { it.name == "Local" }
            assertEquals(caster.port, saved.port)
            assertEquals("RTCM32", saved.mountPoint.name)

            // the caster clicked in the list is the selected one; connecting receives its corrections
            list.viewModel.selectCaster("Local")
            val selected = NtripSettings.listOfNtripClientParams
                .single { it.name == NtripSettings.selectedCasterName.resolveValue() }
            NtripConnection.connect(selected)
            fixes()
            val connectUntil = System.currentTimeMillis() + 10000
            while ((NtripConnection.messageStats().value[1006] ?: 0) < 2
                && System.currentTimeMillis() < connectUntil) {
                Thread.sleep(50)
            }
            assertEquals(ModelSection.State.CONNECTED, NtripConnection.state().value)
            assertEquals(setOf(1004, 1006, 1033), NtripConnection.messageStats().value.keys)
            idle()
            assertTrue(list.viewModel.serviceState.value.isRunning)
        }
    }

    // the main looper runs its tasks and the frames of the compose screens
    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }

    // the projects the main screen makes go, so each test starts from none
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // two GPS fixes, as the GNSS source hands them to the location tracker (the mount point asks
    // for NMEA, so the client contacts it after two fixes)
    private fun fixes() {
        val now = System.currentTimeMillis()
        for (i in 0 until 2) {
            LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 50.08
                longitude = 14.42
                time = now + i * 1000L
                accuracy = 5f
            }, GnssSourceMode.GNSS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
