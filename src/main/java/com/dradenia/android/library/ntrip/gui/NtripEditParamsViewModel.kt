/*
 * Backs a form for adding or editing one NTRIP caster entry in the shared NtripSettings list,
 * seeding each field from the entry whose name came in through the saved state, or from defaults
 * when there is none. Mount point selection goes out as a UI event carrying the current connection
 * fields, and the chosen value comes back through EventBus, matched by this instance's uuid.
 * Saving runs every validator first, then writes a changed copy of the list back and closes the
 * screen. The object registers with EventBus when created and unregisters in onCleared.
 */
package com.dradenia.android.library.ntrip.gui

import androidx.lifecycle.SavedStateHandle
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import o.BaseViewModel
import o.DoubleChecks
import o.FormField
import common.NtripEvents
import o.NtripSettings
import common.NtripUiEvent
import o.UiText
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NtripEditParamsViewModel @Inject constructor(savedStateHandle: SavedStateHandle): BaseViewModel() {

    /**
     * Random per instance, so a MountPointSelected event meant for another open editor is ignored
     * in onEvent.
     */
    val uuid = UUID.randomUUID().toString()
    /**
     * singleOrNull yields null when no entry, or more than one entry, has that name, and null puts
     * the form in add mode.
     */
    private val currentParams = NtripSettings.listOfNtripClientParams.singleOrNull { it.name == savedStateHandle.get<String>("name") }


    val protocolField: MutableStateFlow<Protocol> = MutableStateFlow(currentParams?.protocol ?: Protocol.NTRIP_REV_2)
    val nameField = FormField.create(this, currentParams?.name ?: "")
    val hostField = FormField.create(this, currentParams?.hostName ?: "")
    val portField = FormField.create(this, currentParams?.port?.toString() ?: "")
    /**
     * Stays at the placeholder until a mount point is picked, and saveParams rejects the form
     * while it does.
     */
    val mountPointField = FormField.create(this, currentParams?.mountPoint ?: MountPointStr.DUMMY)
    val usernameField = FormField.create(this, currentParams?.username ?: "")
    val passwordField = FormField.create(this, currentParams?.password ?: "")


    init {
        // receive the mount point chosen for this request
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(item: NtripEvents.MountPointSelected) {
        if (uuid == item.requestId) {
            mountPointField.value = item.mountPoint
        }
    }

    // validators return true when the value is invalid
    fun saveParams() {
        // Each lambda returns true when the value is invalid. The field counts as valid only when
        // every check passes.
        val nameValid = nameField.validateAll(
            UiText.Resource(
                R.string.field_cannot_be_empty) to { value: String ->
                    value.isBlank()
                },
            UiText.Resource(
                R.string.name_already_in_use) to { value: String ->
                    val list = NtripSettings.listOfNtripClientParams.map{
                            it.name }
                    // minus drops the edited entry's own name, so keeping an unchanged name
                    // passes. In add mode it removes nothing.
                    list.minus(currentParams?.name).contains(value)
                }
        )

        val hostValid = hostField.validate(
            UiText.Resource(
                R.string.invalid_value)) {
                    !DoubleChecks.isValidHost(it)
                }


        val portValid = portField.validate(
            UiText.Resource(
                R.string.invalid_value)) {
                // "8080" gives true, so the check passes. Both "abc" (null) and "65536" (false)
                // fail the != true test.
                it.toIntOrNull()?.let {  port ->
                    port > 0 && port < 65536
                } != true
            }

        val mountPointValid = mountPointField.validate(
            UiText.Resource(
                R.string.field_cannot_be_empty)) {
                it == MountPointStr.DUMMY
            }

        val usernameValid = usernameField.validate(
            UiText.Resource(
                R.string.field_cannot_be_empty
            )) {
                // In add mode currentParams is null, so a blank username never fails this check.
                it.isBlank() && (currentParams?.authorizationRequired==true)
            }

        val passwordValid = passwordField.validate(
            UiText.Resource(
                R.string.field_cannot_be_empty
            )) {
                it.isBlank() && (currentParams?.authorizationRequired==true)
            }

        if(
            listOf(
                nameValid,
                hostValid,
                portValid,
                mountPointValid,
                usernameValid,
                passwordValid
            ).all { it }
        ) {
            // Works on a mutable copy, and the edited list is only stored by the assignment below.
            val list = NtripSettings.listOfNtripClientParams.toMutableList()
            if (null==currentParams) {
                list.add(buildParams(authorizationRequired = false))
                // The new entry is the only caster, so it becomes the selected one.
                if (list.size==1) {
                    NtripSettings.selectedCasterName.setValue(nameField.value)
                }
            } else {
                // Looks the entry up by its old name, since nameField may now hold a new name.
                val index = list.indexOfFirst { it.name == currentParams.name }
                list[index] = buildParams(currentParams.authorizationRequired)

                // Carries the selection over to the new name when the renamed entry was the
                // selected one.
                if (NtripSettings.selectedCasterName.resolveValue() == currentParams.name) {
                    NtripSettings.selectedCasterName.setValue(nameField.value)
                }
            }

            NtripSettings.listOfNtripClientParams = list

            closeScreen()
        }
    }

    /**
     * toInt throws on a port that is not a number, so both callers build only after the port check
     * has passed.
     */
    private fun buildParams(authorizationRequired: Boolean): NtripCasterParams {
        return NtripCasterParams(
            nameField.value,
            protocolField.value,
            hostField.value,
            portField.value.toInt(),
            mountPointField.value,
            authorizationRequired,
            usernameField.value,
            passwordField.value
        )
    }

    /**
     * Checks only host and port, because those are all a source table request needs. On success it
     * asks the screen to open the mount point chooser.
     */
    fun validateConnection() {
        val hostValid = hostField.validate(
            UiText.Resource(
                R.string.invalid_value)) {
                    !DoubleChecks.isValidHost(it)
                }
        val portValid = portField.validate(
            UiText.Resource(
                R.string.invalid_value)) {
                    it.toIntOrNull()?.let {  port ->
                        port > 0 && port < 65536
                    } != true
                }

        if (listOf(hostValid, portValid).all { it }) {
            // Sent with authorizationRequired false, whatever the stored entry says.
            sendEvent(NtripUiEvent.SelectMountPoint(buildParams(authorizationRequired = false)))
        }
    }

    // the fields under the names the edit screen uses
    val protocol get() = protocolField
    val name get() = nameField
    val hostname get() = hostField
    val port get() = portField
    val mountPoint get() = mountPointField
    val username get() = usernameField
    val password get() = passwordField

    /** Id under which the mount point dialog sends the chosen mount point (see [onEvent]). */
    val mountPointReceiver: String get() = uuid

    /** Saves the parameters (the screen's Save button). */
    fun save() = saveParams()

    /** Asks the screen to choose a mount point from the caster's source table. */
    fun loadMountPoints() = validateConnection()
}
