/*
 * Decides whether a start-screen page for entering a license code should appear, and renders it in
 * Compose using a view model that holds the typed code and a request-state flow. isRequired checks
 * the LicenseManager mode and flags. Content reads licenseState and picks the body and bottom
 * buttons for each state. Confirm and trial buttons call verifyCode or startTrial, which set
 * Loading, run the check on the IO dispatcher, then post Failure or Success. On success a
 * FinishEvent follows after 2 seconds, and Content's event observer advances the navigator.
 * Creating the view model clears the requires-at-start setting.
 */
package o

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.android.library.licenseDradenia.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.Logger4
import app.LicenseManager
import lib.AppTheme
import common.AppVersion as AppVariant

/**
 * Start screen page used for entering of a license code or start of the trial.
 */
open class LicenseStartPage : StartScreenPage.Base() {

    /**
     * Check if the page should be displayed.
     */
    override fun isRequired(
        isTrialStart: Boolean,
        isFullVersion: Boolean
    ): Boolean {

        // basic debug
        val cat = LogCategory.default
        // The message, with its four LicenseManager calls, is built only when the default
        // category's minimum priority admits DEBUG.
        if (cat.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(cat, null),
                "licSupport: ${LicenseManager.instance.mode()}, trial: ${LicenseManager.instance.isTrial()}, license: ${LicenseManager.instance.isLicensed()}, reqAtStart: ${LicenseManager.instance.requiresAtStart().value}"
            )
        }

        // check disabled
        if (LicenseManager.instance.mode() == ResourceUtils.getInteger(R.integer.VALUE_LAS_MODE_DISABLED)) {
            // Disabled mode takes precedence over everything, including the requires-at-start flag
            // checked next.
            return false
        }

        // check trial start view
        if (LicenseManager.instance.requiresAtStart().value) {
            // For any mode except disabled, this flag forces the page regardless of license or
            // trial. PageViewModel's init sets it to false, so once the page model exists it no
            // longer forces display.
            return true
        }

        // check required
        return when (LicenseManager.instance.mode()) {
            // In REQUIRED mode only a license hides the page; a running trial does not.
            ResourceUtils.getInteger(R.integer.VALUE_LAS_MODE_REQUIRED) -> !LicenseManager.instance.isLicensed()
            // With trial allowed, either a running trial or a license hides the page. For example,
            // isTrial true and isLicensed false gives !true && !false = false. Any other mode
            // value falls to false.
            ResourceUtils.getInteger(R.integer.VALUE_LAS_MODE_REQUIRED_WITH_TRIAL) -> !LicenseManager.instance.isTrial() && !LicenseManager.instance.isLicensed()
            else -> false
        }
    }

    /**
     * The bottom bar and the body both switch on the same state value, so one state change
     * recomposes both. Loading and Success show no buttons, which leaves leaving the page to the
     * FinishEvent.
     */
    @Composable
    override fun Content(
        startScreen: StartScreen
    ) {
        // initialize view model
        val viewModel: PageViewModel = viewModel()

        // read state
        val state = viewModel.licenseState.collectAsState()

        // render view
        ScreenScaffold(
            {
                // Toolbar back goes through the start screen's back handling with the TOOLBAR type
                // rather than closing the page directly.
                ScreenTitle(
                    UiText.Resource(R.string.register),
                    onBack = {
                        startScreen.handleBackPress(CustomActivity.BackPressType.TOOLBAR)
                    }
                )
            },
            {
                when (state.value) {
                    is UiState.Idle -> {
                        // Idle always offers Confirm. The Skip slot is passed as null when
                        // LicenseManager disables skipping, so ButtonsRow then gets a single
                        // button.
                        ButtonsRow(
                            {
                                ActionButton(
                                    ButtonStyles.Type.FILLED,
                                    text = UiText.Resource(R.string.confirm)
                                ) {
                                    viewModel.verifyCode()
                                }
                            },
                            if (!LicenseManager.instance.isSkipDisabled()) {
                                {
                                    ActionButton(
                                        ButtonStyles.Type.FILLED,
                                        text = UiText.Resource(R.string.skip)
                                    ) {
                                        // Skip advances to the next page without any license check
                                        // or state change.
                                        startScreen.navigator().next()
                                    }
                                }
                            } else {
                                null
                            }
                        )
                    }

                    is UiState.Failure -> {
                        ButtonsRow(
                            {
                                ActionButton(
                                    ButtonStyles.Type.FILLED,
                                    text = UiText.Resource(R.string.repeat)
                                ) {
                                    // Repeat only resets to Idle. The form comes back with the
                                    // previously typed code, because that code lives in the
                                    // separate state field.
                                    viewModel.licenseState.value = UiState.Idle()
                                }
                            },
                            {
                                ActionButton(
                                    ButtonStyles.Type.FILLED,
                                    text = UiText.Resource(R.string.close)
                                ) {
                                    // Close is reported to the start screen as a hardware back
                                    // press, unlike the toolbar back.
                                    startScreen.handleBackPress(CustomActivity.BackPressType.BACK_BUTTON)
                                }
                            }
                        )
                    }

                    else -> {
                    }
                }
            }
        ) { _, padding ->
            when (val uiState = state.value) {
                is UiState.Idle -> {
                    // Only Idle shows the editable form, so the code cannot be changed while a
                    // request runs.
                    LicenseForm(viewModel, padding)
                }

                is UiState.Loading -> {
                    LoadingView(
                        uiState,
                        Modifier
                            .fillMaxSize()
                            .padding(padding)
                    )
                }

                is UiState.Success -> {
                    // Success shows a message only when one is attached; otherwise the body stays
                    // empty during the 2-second wait.
                    uiState.message?.let {
                        MessageView(it, Modifier.padding(padding))
                    }
                }

                is UiState.Failure -> {
                    MessageView(uiState.message, Modifier.padding(padding))
                }

                else -> {
                }
            }
        }

        // handle events from the model
        ObserveEvents(viewModel) { event ->
            if (event is FinishEvent) {
                // FinishEvent is sent by the view model after a successful check; other events are
                // ignored here.
                startScreen.navigator().next()
            }
        }
    }

    @Composable
    private fun LicenseForm(
        viewModel: PageViewModel,
        padding: PaddingValues
    ) {
        // The caller's scaffold padding is applied once to the whole column, so the children add
        // only their own spacing.
        Column(modifier = Modifier.padding(padding)) {
            AppText(
                UiText.Resource(R.string.manage_license),
                style = AppTheme.typography.bodyText,
                modifier = Modifier.padding(16.dp)
            )
            // The field reads and writes the view model's MutableState directly, so the typed text
            // survives recomposition and switches between states.
            InputField(
                UiText.Resource(R.string.insert_code),
                viewModel.state.value,
                { viewModel.state.value = it }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // offer trial if possible
            if (LicenseManager.instance.isTrialSupported()
                && (LicenseManager.instance.trialEndTime().value <= 0L
                        || LicenseManager.instance.isTrial())
            ) {
                // Shown when trials are supported and either no trial end time is stored (value 0
                // or less) or a trial is already running.
                ActionButton(
                    ButtonStyles.Type.TEXT,
                    text = UiText.Resource(R.string.license_start_trial),
                    modifier = Modifier.padding(start = 16.dp)
                ) {
                    viewModel.startTrial()
                }
            }
            // ExtraContent is empty here and open, so subclasses can append content below the
            // form.
            ExtraContent()
        }
    }

    /**
     * Additional content displayed at the end of the form.
     */
    @Composable
    open fun ExtraContent() {
    }

    /**
     * Model holding the entered code and the state of requests.
     */
    class PageViewModel : BaseViewModel() {

        // entered license code
        val state: MutableState<String>

        /**
         * Drives what Content shows. It starts Idle and moves Idle -> Loading -> Success or
         * Failure; from Failure, Repeat returns it to Idle.
         */
        val licenseState: MutableStateFlow<UiState<Unit>>

        /**
         * Works out the initial code. It finds a class through ClassLookup, reads a static field
         * of it, calls a method on that value, then calls a Boolean method on the result. Only
         * when that returns true is a code pre-filled for the two listed variants. The last step
         * clears requires-at-start.
         */
        init {
            var code = ""
            val provider = (ClassLookup.find(
                14 - Color.argb(0, 0, 0, 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                KeyEvent.keyCodeFromString("") + 35
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Reflective invoke wraps exceptions from the called method in
            // InvocationTargetException; the catch rethrows the underlying cause.
            val source = try {
                (ClassLookup.find(
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 14,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                    35 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(provider)
            } catch (e: Throwable) {
                // e itself is rethrown when there is no cause, so lookup failures and cast
                // failures still propagate out of init.
                throw e.cause ?: e
            }
            val enabled = try {
                (ClassLookup.find(
                    TextUtils.getOffsetAfter("", 0) + 12,
                    (53181 - TextUtils.getTrimmedLength("")).toChar(),
                    TextUtils.lastIndexOf("", '0', 0) + 10
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(source) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Any variant other than the two listed leaves the code empty even when enabled is
            // true.
            if (enabled) {
                // pre-filled code for the GIS variants
                code = when (AppVariant.currentVersion()) {
                    AppVariant.GIS_LOCUS_GIS -> "<license_code_locus_gis>"
                    AppVariant.GIS_GEOGIS -> "<license_code_geogis>"
                    else -> ""
                }
            }
            // Both vals are assigned only after the code is known, since each must be set exactly
            // once in init.
            state = mutableStateOf(code)
            licenseState = MutableStateFlow(UiState.Idle())
            (LicenseManager.instance.requiresAtStart() as SettingValue<Boolean>).set(false)
        }

        /**
         * Start of the trial.
         */
        fun startTrial() {
            // Loading is set on the caller's thread before the coroutine starts, so the Idle
            // buttons disappear at once and cannot start a second request from this UI.
            this.licenseState.value = UiState.Loading()
            // Runs on the IO dispatcher, so licenseState is written from a background thread; the
            // StateFlow delivers it to collectAsState.
            viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                val result = LicenseManager.instance.checkTrial()
                // Failure keeps the whole result so that MessageView can show its message; no
                // event is sent, so the user stays on the page.
                if (!result.isValid) {
                    // posts information from error to state
                    licenseState.value = UiState.Failure(
                        result
                    )
                    // return@launch ends only this coroutine, skipping the success state, the
                    // delay and the event.
                    return@launch
                }

                // post success state for this view
                licenseState.value = UiState.Success(
                    Unit,
                    ResultMessage.defaultValue()
                )

                // wait 2 seconds before leaving the page
                delay(2000L)

                // move to the next page
                sendEvent(FinishEvent)
            }
        }

        /**
         * Verification of the entered code.
         */
        fun verifyCode() {
            // Same flow as startTrial, but checks the typed code instead of starting a trial.
            this.licenseState.value = UiState.Loading()

            viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                // state.value is read when the coroutine runs, not when the button was tapped; an
                // empty code is passed to checkLicense unchanged.
                val result = LicenseManager.instance.checkLicense(state.value)
                if (!result.isValid) {
                    // posts information from error to state
                    licenseState.value = UiState.Failure(
                        result
                    )
                    // On failure the coroutine ends here, so no Success state and no FinishEvent
                    // follow.
                    return@launch
                }

                // post success state for this view
                licenseState.value = UiState.Success(
                    Unit,
                    ResultMessage.defaultValue()
                )

                // wait 2 seconds before leaving the page
                delay(2000L)

                // move to the next page
                sendEvent(FinishEvent)
            }
        }
    }

    /**
     * Event requesting move to the next page.
     */
    object FinishEvent : UiEvent
}
