/*
 * A full-screen Compose fragment shows a scrolling column of cards for the receiver, the system,
 * the NTRIP caster and two devices. Each card reads StateFlow properties of ContentViewModel
 * through collectAsState and recomposes when they change. Tapping a card opens the matching screen
 * directly. The view model can also emit UiEvent objects, which handleEvent turns into navigation
 * to receiver settings, mount point selection or caster editing. Other code opens the screen
 * through the companion show method.
 */
package o

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.locus.core.gis.R

/**
 * Screen that binds ContentViewModel state to cards and reacts to view model events by opening
 * other screens in the main activity.
 */
class ContentFragment : ComposeFragment() {

    /***********************************************************************************************
     * view model
     **********************************************************************************************/

    /**
     * View model of this screen.
     */
    override val viewModel: ContentViewModel by viewModels()

    /**
     * Returns the same instance as viewModel, so the base class and collectFlow work against one
     * view model.
     */
    fun getBaseViewModel(): BaseViewModel = viewModel

    /***********************************************************************************************
     * view <-> view model / communication methods
     **********************************************************************************************/

    data class OpenCasterDetails(
        val name: String
    ) : UiEvent

    /**
     * A singleton event, so handleEvent matches it by type; it opens the same screen as tapping
     * the receiver card.
     */
    object OpenReceiverSettings : UiEvent

    /**
     * Carries the caster that the mount point dialog lists, and the handler pairs it with
     * viewModel.mountPointSelection.
     */
    data class OpenMountPointSelection(
        val caster: NtripCasterParams
    ) : UiEvent

    /***********************************************************************************************
     * hook into view model
     **********************************************************************************************/

    @Composable
    override fun screenLayout(): ScreenParams.Layout {
        // Full-screen layout.
        return ScreenParams.Layout.Custom(
            fullScreen = true
        )
    }

    /**
     * Builds the scaffold with a back-navigating top bar and an empty bottom bar, then starts
     * collecting view model events after the content is declared.
     */
    @Composable
    override fun ScreenContent() {

        // define content
        DialogScaffold(
            topBar = {
                TopBar(
                    title = UiText.Resource(R.string.gnss_manager),
                    onNavigationClick = {
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                )
            },
            // an empty bottom area
            bottomBar = {},
            scrollState = rememberScrollState(),
            content = { scrollState, contentPadding, _ ->
                Column(
                    modifier = Modifier
                        .verticalScroll(scrollState)
                        .padding(contentPadding)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Cards appear top to bottom in this call order, separated by 16dp of spacing.
                    ReceiverCard()
                    SystemCard()
                    NtripCard()
                    PrimaryDeviceCard()
                    SecondaryDeviceCard()
                }
            }
        )

        // common events
        ScriptHandlerBoundaryInterface.collectFlow(viewModel, ::handleEvent, lib.UiComposer(androidx.compose.runtime.currentComposer), 8)
    }

    /**
     * Handle events sent from the view model.
     */
    private fun handleEvent(event: Any) {
        // Events that match none of the three branches are ignored without error.
        when (event) {
            is OpenReceiverSettings -> {
                ReceiverSettingsFragment.show(requireMainActivity())
            }
            is OpenMountPointSelection -> {
                // The dialog receives both the caster from the event and the view model's
                // selection holder.
                MountPointSelectDialog.show(
                    requireMainActivity(),
                    event.caster,
                    viewModel.mountPointSelection
                )
            }
            is OpenCasterDetails -> {
                // The event's name is passed unchanged to identify which caster to edit.
                CasterEditFragment.edit(requireMainActivity(), event.name)
            }
        }
    }

    /***********************************************************************************************
     * source type
     **********************************************************************************************/

    @Composable
    private fun ReceiverCard() {
        // Reading through the delegate subscribes this card alone, so a change recomposes it
        // without touching the other cards.
        val receiverInfo by viewModel.receiverInfo.collectAsState()

        // build item
        Card(
            onClick = {
                ReceiverSettingsFragment.show(requireMainActivity())
            },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
                pressedElevation = 2.dp
            )
        ) {
            // The card shows the value's toString form with no formatting of its own.
            Text(text = receiverInfo.toString())
        }
    }

    @Composable
    private fun SystemCard() {
        val systemInfo by viewModel.systemInfo.collectAsState()

        // build item
        Card(
            onClick = {
                openSystemSettings(requireMainActivity())
            },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
                pressedElevation = 2.dp
            )
        ) {
            Text(text = systemInfo.toString())
        }
    }

    /**
     * Shows the caster, its state and, only while connected, the connection time.
     */
    @Composable
    private fun NtripCard() {
        val ntripCaster by viewModel.ntripCaster.collectAsState()
        val ntripState by viewModel.ntripState.collectAsState()
        val ntripConnectionTime by viewModel.ntripConnectionTime.collectAsState()
        // Held in remembered state so it survives recomposition; it starts empty and only the
        // effect below fills it.
        var connectionText by remember { mutableStateOf("") }

        // build item
        Card(
            onClick = {
                CasterFragment.show(requireMainActivity())
            },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
                pressedElevation = 2.dp
            )
        ) {
            Text(text = ntripCaster.toString())
            Text(text = ntripState.toString())
            Text(text = connectionText)
        }

        // refresh connection text; the time is a key only while connected
        LaunchedEffect(
            ntripState,
            if (ntripState == ModelSection.State.CONNECTED) ntripConnectionTime else Unit
        ) {
            // Example: state DISCONNECTED while the time changes keeps the keys at (DISCONNECTED,
            // Unit), so nothing reruns. Switching to CONNECTED changes the keys, and the effect
            // then writes the time string. After that, each new time restarts the effect.
            connectionText = if (ntripState == ModelSection.State.CONNECTED) {
                // Any state other than CONNECTED clears the text, so a stale time is not shown
                // after disconnecting.
                ntripConnectionTime.toString()
            } else {
                ""
            }
        }
    }

    /**
     * Name and status are collected separately, so either one changing recomposes this card.
     */
    @Composable
    private fun PrimaryDeviceCard() {
        val primaryDeviceName by viewModel.primaryDeviceName.collectAsState()
        val primaryDeviceStatus by viewModel.primaryDeviceStatus.collectAsState()

        // build item
        Card(
            onClick = {
                CorrectionInfo.show(requireMainActivity())
            },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
                pressedElevation = 2.dp
            )
        ) {
            Text(text = primaryDeviceName.toString())
            Text(text = primaryDeviceStatus.toString())
        }
    }

    @Composable
    private fun SecondaryDeviceCard() {
        // The secondary device shows only its name, with no status line.
        val secondaryDeviceName by viewModel.secondaryDeviceName.collectAsState()

        // build item
        Card(
            onClick = {
                val fragment = DeviceListFragment.create { SecondaryDeviceListViewModel() }
                showFragment(fragment, requireMainActivity())
            },
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp,
                pressedElevation = 2.dp
            )
        ) {
            Text(text = secondaryDeviceName.toString())
        }
    }

    companion object {

        /**
         * Display this screen in the given activity.
         */
        fun show(activity: MainActivity) {
            // Creates a new fragment instance on every call, with no check for one already shown.
            showFragment(ContentFragment(), activity)
        }
    }
}
