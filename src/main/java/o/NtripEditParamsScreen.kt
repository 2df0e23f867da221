/*
 * Shows a bottom-sheet dialog for editing an NTRIP caster's connection settings: protocol, name,
 * hostname, port, mount point, username and password. Each field is bound two ways to a state
 * holder on the view model, and each field's error is read from that holder's error flow. Save
 * hands off to the view model. Tapping the mount point field asks the view model to load mount
 * points, and the outcome returns as an event collected in DialogContent. Depending on the result,
 * the screen reports that nothing was found, selects a lone result, offers a picker list or shows
 * an error dialog. The companion's show builds the screen with an optional name argument and then
 * displays it.
 */
package o

import app.DialogBuilder

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.gui.NtripEditParamsViewModel
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import app.Logger4
import androidx.compose.ui.text.input.ImeAction
import common.NtripUiEvent
import ui.FieldInputType as FieldType
import ui.FormTextField as TextInput
import app.CustomSnackbar.Notify as Toaster

class NtripEditParamsScreen : BaseComposeDialog() {

    // view model scoped to this fragment
    private val viewModelLazy: Lazy<NtripEditParamsViewModel> = run {
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        // The owner is resolved lazily without synchronization, so the fragment is only read when
        // the view model is first requested. Its default creation extras and factory are used when
        // it offers them; otherwise empty extras and the fragment's own default factory apply.
        val owner = lazy(LazyThreadSafetyMode.NONE) { ownerProducer() }
        createViewModelLazy(
            NtripEditParamsViewModel::class,
            { owner.value.viewModelStore },
            {
                (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            },
            {
                (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: defaultViewModelProviderFactory
            }
        )
    }

    /**
     * Carries the outcome of a mount point load; DialogContent turns it into a message, a direct
     * selection or a picker.
     */
    data class EventMountPointsLoaded(val result: LoadResult<List<MountPointStr>>) : UiEvent

    data class OpenMountPointSelection(val caster: NtripCasterParams) : UiEvent

    /**
     * The lazy caches the first value, so every call returns the same instance.
     */
    override fun getViewModel(): NtripEditParamsViewModel {
        return viewModelLazy.value
    }

    @Composable
    override fun getDialogType(): DialogConfig.Type {
        return DialogConfig.Type.BottomSheet(true, insets = { Version.current() })
    }

    @Composable
    override fun DialogContent() {
        // The scroll state remembered here is handed back into the content lambda, and Content
        // applies it through verticalScroll together with the scaffold's padding.
        DialogScaffold(
            {
                TopBar(UiText.Resource(R.string.ntr_edit_parameters), onClose = ::dismiss)
            },
            {
                ButtonBar({
                    ActionButton(
                        text = UiText.Resource(R.string.save),
                        onClick = { getViewModel().save() }
                    )
                })
            },
            scrollState = rememberScrollState()
        ) { scrollState, padding, _ ->
            Content(scrollState, padding)
        }
        // Each branch returns once it has handled an event, so one event triggers at most one
        // action. For SelectMountPoint, the selection dialog gets the view model's receiver, so
        // the chosen mount point reaches the view model without passing through this screen.
        ScriptHandlerBoundaryInterface.collectFlow(getViewModel(), CollectEvents@{ event ->
            if (event is NtripUiEvent.SelectMountPoint) {
                MountPointSelectDialog.show(hostActivity, event.caster, getViewModel().mountPointReceiver)
                return@CollectEvents
            }
            if (event is EventMountPointsLoaded) {
                val result = event.result
                // For a successful load, an empty list gives an info snackbar and exactly one item
                // is set on the view model. Three items, for example, open the list dialog built
                // in showMountPoints.
                if (result is LoadResult.Success) {
                    val logger = LogCategory.default
                    // The debug message is formatted only when the default category's minimum
                    // priority admits DEBUG.
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "handle: " + result.data)
                    }
                    val mountPoints = result.data
                    if (mountPoints.isEmpty()) {
                        Toaster.showInfoRes(R.string.ntr_no_mount_points_loaded)
                        return@CollectEvents
                    }
                    // a single mount point is selected directly, more are offered in a dialog
                    if (mountPoints.size == 1) {
                        getViewModel().mountPoint.set(mountPoints[0])
                        return@CollectEvents
                    }
                    showMountPoints(mountPoints)
                    return@CollectEvents
                }
                // An error result is shown in an info dialog with its formatted message; any other
                // result kind is ignored.
                if (result is LoadResult.Error) {
                    DialogBuilder(activityContext, DialogBuilder.DialogType.INFO)
                        .setMessage(ErrorMessages.format(result.error))
                        .show()
                }
            }
        }, lib.UiComposer(androidx.compose.runtime.currentComposer), 8)
    }

    @Composable
    private fun Content(scrollState: ScrollState, padding: PaddingValues) {
        // Assigning one of these delegated vars in a field's change callback writes straight back
        // to the view model's state holder, so typing updates the view model. The error values are
        // read-only.
        var protocol by getViewModel().protocol.collectAsMutableState()
        var name by getViewModel().name.collectAsMutableState()
        val nameError by getViewModel().name.error.collectAsState()
        var hostname by getViewModel().hostname.collectAsMutableState()
        val hostnameError by getViewModel().hostname.error.collectAsState()
        var port by getViewModel().port.collectAsMutableState()
        val portError by getViewModel().port.error.collectAsState()
        // Held as a read-only value because it changes only through load events and the picker,
        // never by typing.
        val mountPoint by getViewModel().mountPoint.collectAsState()
        val mountPointError by getViewModel().mountPoint.error.collectAsState()
        var username by getViewModel().username.collectAsMutableState()
        val usernameError by getViewModel().username.error.collectAsState()
        var password by getViewModel().password.collectAsMutableState()
        val passwordError by getViewModel().password.error.collectAsState()

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "compose: Content()")
        }

        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(padding)
                .padding(vertical = 16.dp)
        ) {
            // protocol selection is offered only when the default client protocol is 0
            if (ResourceUtils.getInteger(R.integer.ntr_client_protocol_default) == 0) {
                SelectField(
                    Protocol.values().toList(),
                    protocol,
                    { protocol = it },
                    { SelectItem(title = it.title) },
                    label = UiText.Resource(R.string.version)
                )
            }
            TextInput(
                UiText.Resource(R.string.name),
                name,
                { name = it },
                error = nameError,
                inputType = FieldType.Text(imeAction = ImeAction.Next)
            )
            TextInput(
                UiText.Resource(R.string.ntr_param_hostname),
                hostname,
                { hostname = it },
                error = hostnameError,
                inputType = FieldType.Text(imeAction = ImeAction.Next)
            )
            // The Number input type only chooses the keyboard and IME action; the port's error
            // still comes from the view model's port holder.
            TextInput(
                UiText.Resource(R.string.ntr_param_port),
                port,
                { port = it },
                error = portError,
                inputType = FieldType.Number(imeAction = ImeAction.Next)
            )
            // Shows the placeholder string whenever the held mount point is not valid, for example
            // before any load has run.
            val mountPointName: String = if (mountPoint.isValid()) {
                mountPoint.name
            } else {
                ResourceUtils.getString(R.string.no_selected_data)
            }
            // mount point is not editable, a click loads the list of available ones
            TextInput(
                UiText.Resource(R.string.ntr_param_mount_point),
                mountPointName,
                {},
                error = mountPointError,
                onClick = { getViewModel().loadMountPoints() }
            )
            TextInput(
                UiText.Resource(R.string.ntr_param_username),
                username,
                { username = it },
                error = usernameError,
                inputType = FieldType.Text(imeAction = ImeAction.Next)
            )
            // As the last field, the password uses Done, ending the Next chain that the earlier
            // text fields follow.
            TextInput(
                UiText.Resource(R.string.ntr_param_password),
                password,
                { password = it },
                error = passwordError,
                inputType = FieldType.Password(imeAction = ImeAction.Done)
            )
        }
    }

    /**
     * Builds one row per mount point, with its name as the title and "format | country" as the
     * description. Rows whose message format is not supported are disabled, so they cannot be
     * picked.
     */
    private fun showMountPoints(mountPoints: List<MountPointStr>) {
        val builder = ListDialog.Builder(activityContext, true)
        builder.setTitle(R.string.ntr_param_mount_point)
        val items = mountPoints.map { mountPoint ->
            ListItem(0L).also {
                it.setTitle(mountPoint.name)
                it.setDescription("${mountPoint.msgFormat.format} | ${mountPoint.country}")
                it.setEnabled(mountPoint.msgFormat.supported)
                // The mount point itself is stored as the row tag so the click handler can read it
                // back without searching the list.
                it.setTag(mountPoint)
            }
        }
        // Every row built above has its tag set, which is what the non-null assertion and cast
        // rely on. The picked mount point replaces the view model's current one.
        ListDialog.show(builder, items) { item ->
            val mountPoint = item.getTag()!! as MountPointStr
            getViewModel().mountPoint.set(mountPoint)
            true
        }
    }

    companion object {

        /**
         * Puts the optional name into the arguments bundle under the key "name", null when it is
         * omitted, and then shows the new screen over the given activity.
         */
        fun show(activity: HostActivity, name: String? = null) {
            val screen = NtripEditParamsScreen()
            screen.setArgs(bundleOf("name" to name))
            showDialog(screen, activity)
        }
    }
}
