package com.dradenia.android.library.ntrip.gui

import androidx.lifecycle.SavedStateHandle
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import o.AppSettings
import o.NtripSettings
import o.ResourceUtils
import o.UiText
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The NTRIP caster editor's save rules (`NtripEditParamsViewModel.saveParams`): an empty or taken
 * name, a host that is no address, a port out of 1..65535 or not a number and a missing mount point
 * are refused with the field's reason and nothing is stored; an edited caster may keep its name,
 * and renaming the selected caster keeps it selected.
 */
@RunWith(RobolectricTestRunner::class)
class NtripCasterEditRulesTest {

    private val models = ArrayList<NtripEditParamsViewModel>()

    private val mount = MountPointStr("RTCM32", "Here", "RTCM 3.2", "1004(1)", "2", "GPS", "EUREF", "CZE", false)

    @Before
    fun setUp() = clearSettings()

    @After
    fun tearDown() {
        models.forEach { EventBus.getDefault().unregister(it) }
        clearSettings()
    }

    private fun clearSettings() {
        AppSettings.sharedPreferences.edit()
            .remove(ResourceUtils.getString(R.string.ntr_client_caster_params_key))
            .remove(ResourceUtils.getString(R.string.ntr_selected_caster_name_key))
            .commit()
    }

    private fun editor(name: String? = null) = NtripEditParamsViewModel(
        SavedStateHandle(if (name == null) emptyMap() else mapOf("name" to name))).also { models.add(it) }

    private fun fill(m: NtripEditParamsViewModel, name: String, host: String = "caster.example.com",
                     port: String = "2101", mountPoint: MountPointStr = mount) {
        m.name.value = name
        m.hostname.value = host
        m.port.value = port
        m.mountPoint.value = mountPoint
    }

    private fun errorRes(e: UiText?) = (e as? UiText.Resource)?.resId

    private fun storedNames() = NtripSettings.listOfNtripClientParams.map { it.name }

    @Test
    fun emptyOrTakenNameIsRefused() {
        NtripSettings.listOfNtripClientParams = listOf(
            NtripCasterParams("Base", Protocol.NTRIP_REV_2, "caster.example.com", 2101, mount))

        val blank = editor()
        fill(blank, "  ")
        blank.save()
        assertEquals(R.string.field_cannot_be_empty, errorRes(blank.name.error.value))

        val taken = editor()
        fill(taken, "Base")
        taken.save()
        assertEquals(R.string.name_already_in_use, errorRes(taken.name.error.value))

        assertEquals(listOf("Base"), storedNames())
    }

    @Test
    fun hostAndPortOutOfRangeAreRefused() {
        val m = editor()
        fill(m, "New", host = "caster example", port = "0")
        m.save()
        assertEquals(R.string.invalid_value, errorRes(m.hostname.error.value))
        assertEquals(R.string.invalid_value, errorRes(m.port.error.value))
        assertNull(m.name.error.value)

        m.hostname.value = "10.0.0.1"
        m.port.value = "65536"
        m.save()
        assertNull(m.hostname.error.value)
        assertEquals(R.string.invalid_value, errorRes(m.port.error.value))

        m.port.value = "21o1"
        m.save()
        assertEquals(R.string.invalid_value, errorRes(m.port.error.value))
        assertEquals(false, storedNames().contains("New"))

        m.port.value = "65535"
        m.save()
        assertNull(m.port.error.value)
        assertEquals(65535, NtripSettings.listOfNtripClientParams.single { it.name == "New" }.port)
    }

    @Test
    fun casterWithoutMountPointIsNotSaved() {
        val m = editor()
        fill(m, "New", mountPoint = MountPointStr.DUMMY)
        m.save()
        assertEquals(R.string.field_cannot_be_empty, errorRes(m.mountPoint.error.value))
        assertEquals(false, storedNames().contains("New"))
    }

    @Test
    fun editedCasterKeepsOrRenamesItsSelection() {
        NtripSettings.listOfNtripClientParams = listOf(
            NtripCasterParams("Base", Protocol.NTRIP_REV_2, "caster.example.com", 2101, mount),
            NtripCasterParams("Other", Protocol.NTRIP_REV_1, "other.example.com", 2102, mount))
        NtripSettings.selectedCasterName.setValue("Base")

        // its own name is no clash
        val same = editor("Base")
        same.port.value = "2110"
        same.save()
        assertNull(same.name.error.value)
        assertEquals(2110, NtripSettings.listOfNtripClientParams.single { it.name == "Base" }.port)

        // another caster's name is
        val clash = editor("Base")
        clash.name.value = "Other"
        clash.save()
        assertEquals(R.string.name_already_in_use, errorRes(clash.name.error.value))

        // renamed in place, still selected
        val renamed = editor("Base")
        renamed.name.value = "Rover"
        renamed.save()
        assertEquals(listOf("Rover", "Other"), storedNames())
        assertEquals("Rover", NtripSettings.selectedCasterName.resolveValue())
    }
}
