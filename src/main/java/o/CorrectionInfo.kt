/*
 * Shows the device screen as a Scaffold with a title bar, an add button and a lazy list. The list
 * opens with an item that clears the selection and then has one row per device. Each composable
 * reaches the view model through read(), which creates it on first access from the suppliers set
 * up in init. Rows collect selected, connectionState and searching, and clicks call select with a
 * device or with null. Each restartable method registers itself through updateScope so that it can
 * run again with the same arguments.
 */
package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import androidx.fragment.app.Fragment
import app.SensorInfo
import com.dradenia.android.sensors.view.SensorSettingsDialog
import lib.AddButton
import lib.ChangedFlags
import lib.StateCollector
import lib.UiComposer

/**
 * Fragment that lists devices and lets the user select, clear, edit or delete one. State comes
 * from the GnssSourceViewModel held in vm.
 */
class CorrectionInfo : ComposeFragment() {

    /**
     * Lazy holder of the view model; read() takes its value, so the first call to read() creates
     * or fetches the instance.
     */
    private val vm: Lazy<GnssSourceViewModel>

    init {
        // view model bound to this fragment
        val fragment: Fragment = this
        // The owner chain ends at this fragment; LazyThreadSafetyMode.NONE adds no locking, and
        // the owner is resolved once, on first access.
        val ownerProducer = FragmentProvider(fragment)
        val owner = lazy(LazyThreadSafetyMode.NONE, ResultReceiverProvider(ownerProducer))
        // With no custom extras supplier, ExtrasProvider uses the owner's default extras.
        // DefaultFactoryProvider uses the owner's factory when the owner provides one, else the
        // fragment's. Here the owner is this fragment in both cases.
        vm = lib.ViewModelLazies.create(
            fragment,
            GnssSourceViewModel::class,
            ViewModelStoreProvider(owner),
            ExtrasProvider(null, owner),
            DefaultFactoryProvider(fragment, owner)
        )
    }

    /**
     * The base class gets the same instance that read() returns.
     */
    override val viewModel: BaseViewModel
        get() = read()

    fun read(): GnssSourceViewModel =
        vm.value

    @Composable
    override fun screenLayout(): ScreenParams.Layout {
        val refresh = currentComposer
        // Start call that stays paired with endReplaceGroup() below; a return between them
        // would leave it unclosed.
        refresh.startReplaceGroup(745870232)
        // The Custom layout gets its insets from the shared VersionProvider instance, which is
        // called with the current composer.
        val result = ScreenParams.Layout.Custom(true) { VersionProvider.instance(currentComposer, 8) }
        refresh.endReplaceGroup()
        return result
    }

    @Composable
    override fun ScreenContent() = write(currentComposer, 0)

    /**
     * Screen composable. The startRestartGroup call here pairs with endRestartGroup at the end, so
     * no return may sit between them.
     */
    fun write(refresh: Composer, value: Int) {
        val composer = refresh.startRestartGroup(862113566)

        // prepare screen
        val topBar = composableLambda(composer, -1961761733, true) { titleComposer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && titleComposer.skipping) {
                    // Taken only when changed has bit 1 set and bits 0 and 3 clear (0xb mask
                    // equals 2) and the composer is skipping. The title is then not emitted.
                    titleComposer.skipToGroupEnd()
                } else {
                    // The title bar's action closes the fragment through DisconnectActionHandler.
                    UiComposer(titleComposer).call {
                        TopBar(
                            UiText.Resource(com.dradenia.locus.core.gis.R.string.sen_sensors_manager),
                            null,
                            DisconnectActionHandler(this@CorrectionInfo)
                        )
                    }
                }
            }
        val button = composableLambda(composer, 715765113, true) { buttonComposer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && buttonComposer.skipping) {
                    buttonComposer.skipToGroupEnd()
                } else {
                    // Tapping this action runs ReconnectActionHandler, which needs the fragment's
                    // activity.
                    AddButton.draw(null, Modifier, ReconnectActionHandler(this@CorrectionInfo), UiComposer(buttonComposer), 0, 3)
                }
            }
        // The list state is created outside content, so one state object is handed to the
        // LazyColumn on each run of content.
        val listState = UiComposer(composer).call { rememberLazyListState(0, 0) }
        // Receives the list state as scope and the scaffold padding twice; only the first padding
        // is used.
        val content = composableLambda(composer, 564941644, true) { scope: LazyListState, padding: PaddingValues, _: PaddingValues, contentComposer: Composer, changed: Int ->
                var dirty = changed
                // The 0xe slot describes scope. It is filled only when the caller left it empty: 4
                // if changed(scope) is true, else 2.
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (contentComposer.changed(scope)) 4 else 2)
                }
                // Padding fills the 0x70 slot the same way, 32 if changed, else 16, unless the
                // caller already set it.
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if (contentComposer.changed(padding)) 32 else 16)
                }
                // Skipping needs bits 1, 4 and 7 set and bits 0, 3, 6 and 9 clear. That means
                // scope 2, padding 16, and bit 7 already present in changed.
                if ((dirty and 0x2db) == 146 && contentComposer.skipping) {
                    contentComposer.skipToGroupEnd()
                } else {
                    // The collected state is passed on unread, and DeviceListContent reads its
                    // value when it builds the list.
                    val devices = StateCollector.collect(read().devices, null, UiComposer(contentComposer), 8, 1)
                    UiComposer(contentComposer).call {
                        LazyColumn(state = scope, contentPadding = padding, content = DeviceListContent(this@CorrectionInfo, devices))
                    }
                }
            }
        UiComposer(composer).call {
            Scaffold(topBar = { topBar(currentComposer, 0) }, floatingActionButton = { button(currentComposer, 0) }) { padding ->
                content(listState, padding, padding, currentComposer, 0)
            }
        }

        // handleBackAction is passed along as the callback for the view model's events.
        ScriptHandlerBoundaryInterface.collectFlow(read(), ::handleBackAction, UiComposer(composer), 8)

        // When endRestartGroup() returns a scope, the callback re-runs this method with bit 0 of
        // value forced on. When it returns null, nothing is registered.
        composer.endRestartGroup()?.updateScope { nextComposer: Composer, _: Int ->
            write(nextComposer, ChangedFlags.update(value or 1))
        }
    }

    /**
     * Handle actions of the view model.
     */
    private fun handleBackAction(keyType: Any) {
        // Only CustomAction is handled; every other event falls through and is ignored.
        when (keyType) {
            is CustomAction -> {
                // Opens the settings dialog of the event's device over the main activity.
                SensorSettingsDialog.show(requireMainActivity(), keyType.read())
            }
        }
    }

    /**
     * Item that clears the selected device.
     */
    internal fun write(scope: LazyItemScope, refresh: Composer, value: Int) {
        // This is the clear-selection item. It overloads the screen's write and is told apart by
        // the LazyItemScope parameter.
        val composer = refresh.startRestartGroup(1383139990)
        val selected = StateCollector.collect(read().selected, null, UiComposer(composer), 8, 1)
        val searchState = StateCollector.collect(read().searching, null, UiComposer(composer), 8, 1)
        // The trailing slot shows a check only while nothing is selected; see EmptyCheckHandler.
        val trailing = composableLambda(composer, 1705698335, true, EmptyCheckHandler(selected))
        UiComposer(composer).call {
            ListItem(
                headlineContent = GnssSourceComposables.gnssLabel,
                supportingContent = GnssSourceComposables.internalLabel,
                leadingContent = GnssSourceComposables.gpsIcon,
                trailingContent = { androidx.compose.foundation.layout.Row { trailing(this, currentComposer, 0) } },
                modifier = with(scope) {
                    // The item is disabled while searching; a click clears the selection by
                    // passing null to select.
                    Modifier.clickable(
                        !searchState.value,
                        onClick = { read().select(null as SensorInfo?) }
                    ).animateItem()
                }
            )
        }
        composer.endRestartGroup()?.updateScope { nextComposer: Composer, _: Int ->
            write(scope, nextComposer, ChangedFlags.update(value or 1))
        }
    }

    /**
     * Item of a single device.
     */
    internal fun DeviceItem(scope: LazyItemScope, device: SensorInfo, refresh: Composer, value: Int) {
        // Each row collects the three view-model states itself.
        val composer = refresh.startRestartGroup(1519351180)
        val selected = StateCollector.collect(read().selected, null, UiComposer(composer), 8, 1)
        val connectionState = StateCollector.collect(read().connectionState, null, UiComposer(composer), 8, 1)
        val searchState = StateCollector.collect(read().searching, null, UiComposer(composer), 8, 1)

        // remembered text of the indicating dots
        composer.startReplaceGroup(-492369756)
        // Composer.Empty marks the first run. The state created then is stored and returned on
        // later runs, so the dots text survives recomposition.
        var remembered = composer.rememberedValue()
        if (remembered === Composer.Empty) {
            remembered = mutableStateOf("")
            composer.updateRememberedValue(remembered)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        val dots = remembered as MutableState<String>

        // The dots state is shared: ConnectingJob writes it and StatusContent appends it to the
        // status text.
        val headline = composableLambda(composer, -699026070, true, ConnectingContent(device))
        val supporting = composableLambda(composer, -526611989, true, StatusContent(device, connectionState, selected, dots))
        val leading = composableLambda(composer, -354197908, true, DialogItemsAction(device))
        val trailing = composableLambda(composer, 582967957, true, MenuItemsBuilder(device, selected, this))
        // While searching, only the selected device stays enabled, matched by id. Otherwise
        // every device is enabled.
        val enabled = if (searchState.value) {
            val current = selected.value
            current != null && current.id == device.id
        } else {
            true
        }
        val modifier = Modifier
        // This uses the same test as enabled, so the clickable argument below equals enabled. For
        // example, while searching with another device selected, both are false.
        val clickable = if (searchState.value) {
            val current = selected.value
            current != null && current.id == device.id
        } else {
            true
        }
        UiComposer(composer).call {
            ListItem(
                headlineContent = { headline(currentComposer, 0) },
                supportingContent = { supporting(currentComposer, 0) },
                leadingContent = { leading(currentComposer, 0) },
                trailingContent = { androidx.compose.foundation.layout.Row { trailing(this, currentComposer, 0) } },
                modifier = with(scope) {
                    // A click selects this device; while searching, only the row of the already
                    // selected device accepts clicks.
                    modifier.clickable(enabled && clickable, onClick = { read().select(device) }).animateItem()
                }
            )
        }

        // animate dots while the selected device connects
        val current = selected.value
        UiComposer(composer).call {
            // The keys are whether this row's device is selected and the connection state. A
            // change in either cancels the running job and launches the ConnectingJob built on
            // that run.
            LaunchedEffect(
                current != null && current.id == device.id,
                connectionState.value,
                ConnectingJob(device, selected, connectionState, dots)
            )
        }

        composer.endRestartGroup()?.updateScope { nextComposer: Composer, _: Int ->
            DeviceItem(scope, device, nextComposer, ChangedFlags.update(value or 1))
        }
    }

    companion object {

        /**
         * Each call creates a new fragment and hands it to showFragment.
         */
        fun show(activity: MainActivity) {
            showFragment(CorrectionInfo(), activity)
        }
    }

    /**
     * Event asking for a device's settings dialog; handleBackAction opens it.
     */
    class CustomAction(private val device: SensorInfo) : UiEvent {

        fun read(): SensorInfo {
            return device
        }

        /**
         * Equality and hashCode follow device only, so two events for equal devices are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is CustomAction) {
                return false
            }
            return device == other.device
        }

        override fun hashCode(): Int {
            return device.hashCode()
        }

        /**
         * The text names the event OpenSensorSettings rather than CustomAction.
         */
        override fun toString(): String {
            return "OpenSensorSettings(device=$device)"
        }
    }
}
