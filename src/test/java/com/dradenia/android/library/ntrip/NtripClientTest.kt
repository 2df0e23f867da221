package com.dradenia.android.library.ntrip

import androidx.lifecycle.SavedStateHandle
import com.dradenia.android.library.ntrip.gui.NtripEditParamsViewModel
import common.NtripEvents
import common.NtripUiEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import o.AppContext
import o.LoadResult
import o.MountPointLoader
import o.NtripConnection
import o.NtripSettings
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ntrip.NtripCasterStandIn

/**
 * The NTRIP client against the caster stand-in on this machine: the edit screen's model asks for
 * the mount points, they come from the caster's source table, the chosen one is saved with the
 * caster, and the saved caster streams corrections.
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

            // the list comes from the caster's source table
            val result = runBlocking {
                val done = kotlinx.coroutines.CompletableDeferred<LoadResult<*>>()
                MountPointLoader.load(event.caster, this) { done.complete(it) }
                done.await()
            }
            @Suppress("UNCHECKED_CAST")
            val mountPoints = (result as LoadResult.Success<List<com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr>>).data
            assertEquals(listOf("RTCM32", "RTCM23"), mountPoints.map { it.name })
            val rtcm32 = mountPoints[0]
            assertTrue(rtcm32.isValid() && rtcm32.requireNmeaInput)

            // chosen mount point reaches the model, which saves the caster
            EventBus.getDefault().post(NtripEvents.MountPointSelected(rtcm32, model.uuid))
            model.saveParams()
            val saved = NtripSettings.listOfNtripClientParams.single { it.name == "Local" }
            assertEquals(caster.port, saved.port)
            assertEquals("RTCM32", saved.mountPoint.name)
            assertTrue(saved.isValid())

            // connect: RTCM 3 messages of the stream are counted by type
            NtripConnection.connect(saved)
            try {
                val until = System.currentTimeMillis() + 10000
                while ((NtripConnection.messageStats().value[1006] ?: 0) < 2
                    && System.currentTimeMillis() < until) {
                    Thread.sleep(50)
                }
                assertEquals(NtripConnection.State.CONNECTED, NtripConnection.state().value)
                val stats = NtripConnection.messageStats().value
                assertEquals(setOf(1004, 1006, 1033), stats.keys)
                assertTrue(stats.getValue(1006) >= 2)
            } finally {
                NtripConnection.disconnect()
            }
            assertEquals(false, NtripConnection.activeState().value)
        }
    }
}
