package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ntrip.NtripCasterStandIn

/**
 * The NTRIP client model from the program's start: its module screen (the caster list) opens, a
 * caster on this machine is edited there (its source table fetched and its mount points listed),
 * the stored caster is read back by the client model, selected, and connecting to its mount point
 * (basic auth) receives the caster's RTCM correction bytes.
 */
@RunWith(RobolectricTestRunner::class)
class NtripConnectTest {

    private val stored = NtripSettings.listOfNtripClientParams

    @After
    fun tearDown() {
        NtripConnection.disconnect()
        NtripSettings.listOfNtripClientParams = stored
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun sourceTableListedParamsStoredAndCorrectionsReceived() {
        NtripCasterStandIn.start(0, "rover", "secret").use { caster ->
            val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
            val fragments = { activity.supportFragmentManager.fragments }

            // the client's module screen: the caster list, and its editor of a new caster
            NtripClientModel().openModuleScreen()
            idle()
            val list = fragments().filterIsInstance<CasterFragment>().single()
            CasterEditFragment.open(list.requireMainActivity())
            idle()
            val edit = fragments().filterIsInstance<NtripEditParamsScreen>().single().getViewModel()
            edit.name.value = "Here"
            edit.hostname.value = "127.0.0.1"
            edit.port.value = caster.port.toString()
            edit.username.value = "rover"
            edit.password.value = "secret"

            // the source table of the caster, its mount points listed
            // (the screen's mount point field opens the dialog on the caster typed in; Compose frames
            // do not run for a second compose screen in one test JVM, so the test opens it as the screen does)
            MountPointSelectDialog.show(activity, com.dradenia.android.library.ntrip.service.model.NtripCasterParams(
                hostName = edit.hostname.value, port = edit.port.value.toInt()), edit.mountPointReceiver)
            val until = System.currentTimeMillis() + 10000
            while (fragments().none { it is MountPointSelectDialog } && System.currentTimeMillis() < until) {
                idle()
                Thread.sleep(20)
            }
            val chooser = fragments().filterIsInstance<MountPointSelectDialog>().single().getViewModel()
            while (chooser.mountPointsState.value == MountPointViewModel.MountPointsState.Loading
                && System.currentTimeMillis() < until) {
                idle()
                Thread.sleep(20)
            }
            val mountPoints = (chooser.mountPointsState.value as MountPointViewModel.MountPointsState.Success).mountPoints
            assertEquals(listOf("RTCM32", "RTCM23"), mountPoints.map { it.name })
            chooser.onMountPointSelected(mountPoints[0])
            idle()
            edit.save()
            idle()

            // the client model reads the stored caster back and selects it
            val model = NtripClientModel()
            val caster1 = model.casterList.value.single { it.getConfig().name == "Here" }.getConfig()
            assertEquals(listOf("127.0.0.1", caster.port, "RTCM32", "rover", "secret"),
                listOf(caster1.hostName, caster1.port, caster1.mountPoint.name, caster1.username, caster1.password))
            model.select(model.casterList.value.single { it.getConfig().name == "Here" })
            assertEquals("Here", NtripSettings.selectedCasterName.resolveValue())

            // connected through the model: the caster's correction bytes arrive
            val received = ByteArrayOutputStream()
            val listener: (ByteArray) -> Unit = { synchronized(received) { received.write(it) } }
            NtripConnection.addListener(listener)
            try {
                model.toggleConnection()
                fixes()
                val connectUntil = System.currentTimeMillis() + 10000
                while ((NtripConnection.messageStats().value[1033] ?: 0) < 1 && System.currentTimeMillis() < connectUntil) {
                    Thread.sleep(50)
                }
            } finally {
                NtripConnection.removeListener(listener)
            }
            assertTrue(model.active.value)
            val bytes = synchronized(received) { received.toByteArray() }
            assertEquals(0xD3, bytes[0].toInt() and 0xFF)
            val summary = runBlocking { model.summary.first() }
            assertTrue(summary, summary.contains("1004") && summary.contains("1006") && summary.contains("1033"))

            // toggled again: the session ends
            model.toggleConnection()
            assertEquals(false, model.active.value)
        }
    }

    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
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
