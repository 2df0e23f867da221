/*
 * Shows a license dialog whose body depends on the view model. A remaining trial time comes first;
 * otherwise the license state picks a loading, valid-license or sub-license screen. Screens that
 * ask before acting keep a remembered boolean: a button sets it, and a ConfirmDialog uses it as
 * its visibility. Confirming then cancels the trial or removes the license. KeystoreManager is
 * composed on every pass and cancels the trial when the CancelTrialRequest key is chosen.
 */
package o

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.viewModels
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import com.dradenia.android.library.licenseDradenia.R
import o.LicenseViewModel.LoadStatus
import java.util.Calendar

class LicenseInfoFragment : ComposeDialogFragment<BaseViewModel>() {

    override val viewModel: LicenseViewModel by viewModels()

    /**
     * Singleton key that the onKeyTypeSelected callback in content matches by equality; any other
     * key is ignored there.
     */
    object CancelTrialRequest : KeyType

    @Composable
    override fun header(): DialogLayout.Header =
        DialogLayout.Header.Simple(true, version = { Version.current() })

    @Composable
    override fun content() {
        val licenseState = viewModel.licenseState
            .collectAsState()
            .value

        val remainingTime = viewModel.remainingMillis

        // A positive remaining time wins over any license state, so for example 5000 ms left shows
        // the cancel-trial screen even while the state is Valid.
        if (remainingTime > 0) {
            showCancelTrial()
        } else when (licenseState) {
            is LicenseState.Loading -> {
                LoadingScreen(modifier = Modifier.fillMaxSize())
            }

            is LicenseState.Valid -> {
                showValidLicense(licenseState.entity)
            }

            is LicenseState.Active -> {
                // An active sub-license only offers closing: both the dismiss callback and the
                // outlined button call dismiss.
                SubLicenseScreen(
                    subLicense = licenseState.subLicense,
                    onDismiss = { this.dismiss() }
                ) {
                    Button(
                        text = UiText.Resource(R.string.close),
                        type = ButtonStyle.Type.OUTLINED,
                        onClick = { dismiss() }
                    )
                }
            }

            else -> {}
        }

        // Composed after whichever branch rendered above. The activity!! requires the fragment to
        // be attached when the key arrives.
        KeystoreManager(
            viewModel,
            onKeyTypeSelected = { key ->
                if (key == CancelTrialRequest) {
                    LicenseManager.cancelTrial(activity!!)
                }
            }
        )
    }

    @Composable
    private fun showCancelTrial() {
        // Remembered across recompositions so the confirm dialog stays open until the flag changes
        // again.
        val dismissInstructions = remember { mutableStateOf(false) }

        SubLicenseScreen(
            subLicense = LicenseManager.currentSubLicense(),
            onDismiss = { this@LicenseInfoFragment.dismiss() }
        ) {
            Button(
                text = UiText.Resource(R.string.license_new_code),
                onClick = { dismissInstructions.value = true }
            )
        }

        // Appears only after the button sets the flag; confirming cancels the trial through the
        // host activity.
        ConfirmDialog(
            title = UiText.Resource(R.string.license_cancel_trial),
            onPositiveButtonClick = {
                LicenseManager.cancelTrial(activity!!)
            },
            visible = dismissInstructions,
        )
    }

    @Composable
    private fun showValidLicense(entity: LicenseInfoEntity) {
        val openRemoveLicenseDialog = remember { mutableStateOf(false) }
        // INITIAL shows the remove button and LOADING replaces it with a spinner. Any later status
        // shows neither, so the button is gone after a removal attempt.
        val removeLicenseState = viewModel.state.collectAsState()

        InfoScreen(
            image = UiImage.Resource(R.drawable.ill_success),
            title = UiText.Resource(R.string.licence_valid),
            description = buildStyledText {
                // The description is the license id, a blank line, then the expiry line. For
                // example, a validTill falling in 2031 gives the formatted date, while one in year
                // 3000 or later gives the lifetime message. The year is read in the device's
                // default time zone.
                append(entity.id)
                append("\n\n")
                // a validity beyond the year 3000 marks a lifetime license
                append(
                    if (Calendar.getInstance()
                            .apply { timeInMillis = entity.validTill }.get(Calendar.YEAR) < 3000
                    )
                        TextResources.format(
                            R.string.license_expire_at_X,
                            DisplayFormatter.formatDate(entity.validTill, DisplayFormatter.Style.FULL)
                        )
                    else TextResources.get(R.string.las_lifetime_license_message)
                )
            },
            onDismiss = { dismiss() },
            further = {
                when (removeLicenseState.value) {
                    LoadStatus.INITIAL -> Button(
                        text = UiText.Resource(R.string.las_remove_license),
                        type = ButtonStyle.Type.OUTLINED,
                        onClick = { openRemoveLicenseDialog.value = true }
                    )

                    LoadStatus.LOADING -> LoadingIndicator()

                    else -> Unit
                }
            }
        )

        // Confirming passes the id of the license being shown to removeLicense.
        ConfirmDialog(
            title = UiText.Resource(R.string.las_license_remove_license_question),
            onPositiveButtonClick = { viewModel.removeLicense(entity.id) },
            visible = openRemoveLicenseDialog,
        )
    }
}
