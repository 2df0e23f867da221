/*
 * Shows an editable settings screen for one sensor and saves the result. Each input is bound to a
 * state flow of the view model, and the sensor type decides which inputs appear: the name always,
 * circumference only when the type has one, IP address and port for network sensors, and four
 * selectors for USB sensors. The footer button reads the same error flows and is enabled only when
 * every visible parameter is free of errors. On confirm, changes are applied first, then a sensor
 * that has a connector is stopped and started again, and finally the screen closes.
 */
package o

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.dradenia.android.sensors.R
import app.Logger4
import app.SensorRegistry
import lib.AppTheme

/**
 * The view model is scoped to this fragment through viewModels(), so the screen parts below all
 * read and write the same instance.
 */
class SensorSettingsFragment : BaseComposeFragment<CamelCaseStyle>() {

    // DATA
    /**
     * View model of the edited sensor
     */
    override val viewModel: CamelCaseStyle by viewModels()

    /**
     * No screen option is overridden here; the default options are returned unchanged.
     */
    @Composable
    override fun screenOptions(): ScreenStyle.Options {
        return ScreenStyle.Options.Default()
    }


    // DRAW COMPOSE
    /**
     * Layout of the whole screen
     */
    // {{{
    @Composable
    override fun Content() {
        // The top bar takes its title and icon from the sensor type, and the footer holds the
        // confirm button.
        ScreenScaffold(
            topBar = {
                TopBar(
                    UiText.Resource(viewModel.sensor.type.titleRes),
                    TopBarIcon.Image(viewModel.sensor.type.icon),
                    style = AppTheme.styles.topBar
                )
            },
            footer = {
                BottomBar {
                    ButtonSet()
                }
            },
            content = { _, paddingValues ->
                // main part of screen
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .padding(top = 16.dp)
                ) {
                    // The scaffold insets and an extra 16 dp top margin are both applied, so the
                    // content sits below the top bar with a gap.
                    SettingsContent()
                }
            }
        )
    }
    // }}}


    // SCREEN PARTS
    /**
     * Main content part with sensor parameters
     */
    @Composable
    private fun SettingsContent() {
        // parameters - name
        var name by viewModel.nameState.collectAsMutableState()

        // parameters - circumference
        var circumference by viewModel.idState.collectAsMutableState()
        // A null or blank value means there is no error, and only then is no error text shown.
        // ButtonSet reads this same flow to decide whether the button is enabled.
        val circumferenceError by viewModel.unitState.collectAsState()

        // parameters - net IP
        var ipAddress by viewModel.descState.collectAsMutableState()
        val ipAddressError by viewModel.extraState.collectAsState()

        // parameters - net port
        var port by viewModel.labelState.collectAsMutableState()
        val portError by viewModel.errorState.collectAsState()

        // parameters - USB
        var baudRate by viewModel.rateState.collectAsMutableState()
        var dataBits by viewModel.minState.collectAsMutableState()
        var stopBits by viewModel.maxState.collectAsMutableState()
        var parity by viewModel.limitState.collectAsMutableState()

        // add items
        SettingsTextField(UiText.Resource(R.string.name), name, { name = it })
        // The circumference field appears only for sensor types that have a circumference.
        if (viewModel.sensor.type.hasCircumference) {
            SettingsTextField(
                UiText.Resource(R.string.circumference),
                circumference,
                { circumference = it },
                errorText = circumferenceError?.let { UiText.Plain(it) }
            )
        }
        // Network and USB inputs cannot appear together, because each block checks for a single
        // connection value.
        if (viewModel.sensor.type.connection == ConnectionType.NETWORK) {
            SettingsTextField(
                UiText.Resource(R.string.sen_type_net_ip_address),
                ipAddress,
                { ipAddress = it },
                errorText = ipAddressError?.let { UiText.Plain(it) }
            )
            SettingsTextField(
                UiText.Resource(R.string.sen_type_net_port),
                port,
                { port = it },
                errorText = portError?.let { UiText.Plain(it) }
            )
        }
        // USB parameters are picked from fixed lists instead of typed in, so they never produce
        // error text.
        if (viewModel.sensor.type.connection == ConnectionType.USB) {
            // set baud rate
            ParamLabel(UiText.Resource(R.string.sen_usb_param_baud_rate))
            // Each option is shown with its toString() value, so 115200 appears as "115200".
            SelectField(
                listOf(4800, 9600, 19200, 38400, 57600, 115200),
                baudRate,
                { baudRate = it },
                { SelectItem(title = it.toString()) }
            )

            // set data bits
            ParamLabel(UiText.Resource(R.string.sen_usb_param_data_bits))
            SelectField(
                listOf(5, 6, 7, 8),
                dataBits,
                { dataBits = it },
                { SelectItem(title = it.toString()) }
            )

            // set stop bits
            ParamLabel(UiText.Resource(R.string.sen_usb_param_stop_bits))
            // The options appear in list order, so 3 is shown between 1 and 2.
            SelectField(
                listOf(1, 3, 2),
                stopBits,
                { stopBits = it },
                { SelectItem(title = it.toString()) }
            )

            // set parity
            ParamLabel(UiText.Resource(R.string.sen_usb_param_parity))
            // Parity is shown and stored as a plain number from this list.
            SelectField(
                listOf(0, 1, 2, 3, 4),
                parity,
                { parity = it },
                { SelectItem(title = it.toString()) }
            )
        }
    }


    // SCREEN FOOTER
    /**
     * Set external buttons for current screen
     */
    @Composable
    fun ButtonSet() {
        // get variables
        val circumferenceError by viewModel.unitState.collectAsState()
        // The error flows are collected again here, so the enabled state recomputes whenever an
        // error changes.
        val ipAddressError by viewModel.extraState.collectAsState()
        val portError by viewModel.errorState.collectAsState()
        val logSettings = LogCategory.default
        // The message string is built and logged only when the default category allows DEBUG or a
        // lower priority.
        if (logSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logSettings, null),
                "ButtonSet(), $circumferenceError, $ipAddressError, $portError"
            )
        }

        // button is enabled only if no visible parameter has an error
        val isEnabled = (!viewModel.sensor.type.hasCircumference || circumferenceError.isNullOrBlank()) &&
                (viewModel.sensor.type.connection != ConnectionType.NETWORK || ipAddressError.isNullOrBlank()) &&
                (viewModel.sensor.type.connection != ConnectionType.NETWORK || portError.isNullOrBlank())

        // For a USB sensor without circumference, every clause is true whatever the errors are, so
        // the button is enabled. For a network sensor whose port error is "x", the third clause is
        // false and the button is disabled.
        ConfirmButton(this, UiText.Resource(R.string.set), isEnabled) {
            // apply changes
            viewModel.applySensorState()

            // restart a running sensor so it uses the new parameters
            if (SensorRegistry.hasConnector(viewModel.sensor)) {
                // The changes are already applied, so the restart picks up the new parameters. A
                // sensor without a connector is not started here.
                SensorRegistry.stopSensor(viewModel.sensor)
                SensorRegistry.startSensor(viewModel.sensor)
            }
            // The screen closes only after the changes are applied and any restart has run.
            close()
        }
    }


    companion object {

        /**
         * Open the settings screen for the given sensor
         */
        fun show(host: ScreenHost, sensor: SensorConfig) {
            val fragment = SensorSettingsFragment()
            // Only the sensor id is passed in the arguments, not the whole configuration.
            fragment.setArgs(bundleOf("sensorId" to sensor.id))
            showScreen(fragment, host)
        }
    }
}
