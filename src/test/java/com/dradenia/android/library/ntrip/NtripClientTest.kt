package com.dradenia.android.library.ntrip

import androidx.lifecycle.SavedStateHandle
import com.dradenia.android.library.ntrip.gui.NtripEditParamsViewModel
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import common.NtripUiEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import o.AppContext
import o.GnssSourceMode
import o.LocationTracker
import o.ModelSection
import o.MountPointViewModel
import o.NtripConnection
import o.NtripSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ntrip.NtripCasterStandIn

/**
 * The NTRIP client against the caster stand-in on this machine: the edit screen's model asks for
 * the mount points, the mount point dialog's model lists them from the caster's source table, the
 * chosen one reaches the edit model, which saves the caster, and the saved caster streams
 * corrections.
 */
@RunWith(RobolectricTestRunner::class)
class NtripClientTest {

    @Test
    fun casterFromSourceTableIsSavedAndStreamsCorrections() {
        AppContext.init(RuntimeEnvironment.getApplication())
        NtripCasterStandIn.start().use { caster ->
            // a new caster pointed at the stand-in
            val model = NtripEditParamsViewModel(SavedStateHandle())
            model.nameField.value = "Local"
            model.hostField.value = "localhost"
            model.portField.value = caster.port.toString()

            // the model asks the screen to choose a mount point
            val event = runBlocking {
                val next = async(start = CoroutineStart.UNDISPATCHED) { model.events.first() }
                model.validateConnection()
                next.await()
            } as NtripUiEvent.SelectMountPoint

            // the mount point dialog's model lists the mount points of the caster's source table
            val json = UtilsJsonK.getMoshi().adapter(NtripCasterParams::class.java).toJson(event.caster)
            val chooser = MountPointViewModel(SavedStateHandle(mapOf(
                MountPointViewModel.KEY_PARENT_UUID to model.uuid,
                MountPointViewModel.KEY_NTRIP_CASTER to json)))
            val until = System.currentTimeMillis() + 10000
            while (chooser.mountPointsState.value == MountPointViewModel.MountPointsState.Loading
                && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val mountPoints = (chooser.mountPointsState.value as MountPointViewModel.MountPointsState.Success).mountPoints
            assertEquals(listOf("RTCM32", "RTCM23"), mountPoints.map { it.name })
            val rtcm32 = mountPoints[0]
            assertTrue(rtcm32.isValid() && rtcm32.requireNmeaInput)

            // chosen mount point reaches the model, which saves the caster
            chooser.onMountPointSelected(rtcm32)
            model.saveParams()
            val saved = NtripSettings.listOfNtripClientParams.single { it.name == "Local" }
            assertEquals(caster.port, saved.port)
            assertEquals("RTCM32", saved.mountPoint.name)
            assertTrue(saved.isValid())

            // connect: RTCM 3 messages of the stream are counted by type
            NtripConnection.connect(saved)
            fixes()
            try {
                val connectUntil = System.currentTimeMillis() + 10000
                while ((NtripConnection.messageStats().value[1006] ?: 0) < 2
                    && System.currentTimeMillis() < connectUntil) {
                    Thread.sleep(50)
                }
                assertEquals(ModelSection.State.CONNECTED, NtripConnection.state().value)
                val stats = NtripConnection.messageStats().value
                assertEquals(setOf(1004, 1006, 1033), stats.keys)
                assertTrue(stats.getValue(1006) >= 2)
            } finally {
                NtripConnection.disconnect()
            }
            assertEquals(false, NtripConnection.activeState().value)
        }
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
