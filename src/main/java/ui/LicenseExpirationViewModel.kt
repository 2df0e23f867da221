package ui

import app.LicenseManager
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * View model of [LicenseExpirationDialog]: the expiry time from the dialog's arguments
 * ("millis") and the "don't show again" choice, stored in [LicenseManager] on confirm.
 */
class LicenseExpirationViewModel(private val handle: SavedStateHandle) : DialogViewModel() {

    private val dontShowAgain = MutableStateFlow(LicenseManager.expirationDontShowAgain.getValue())

    /** Time (ms) the licence expires at. */
    fun getExpirationTime(): Long = handle.get<Long>("millis") ?: 0L

    fun getDontShowAgain(): MutableStateFlow<Boolean> = dontShowAgain

    /** OK: the choice is stored and the dialog closes. */
    fun onConfirm() {
        LicenseManager.expirationDontShowAgain.setValue(dontShowAgain.value)
        close()
    }
}
