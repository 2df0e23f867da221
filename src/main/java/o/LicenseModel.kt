package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.LicenseManager
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import common.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * State of the app's licence for the licence manager screen: the time left of a running trial
 * and, without a trial, the licence as the licence server describes it.
 */
class LicenseModel : ViewModel() {

    private val licenseState = MutableStateFlow<Resource<LicenseInfoEntity>>(Resource.loading())

    /** The licence of the stored code, as the licence server reports it. */
    val license: StateFlow<Resource<LicenseInfoEntity>>
        get() = licenseState

    /** Time (ms) left of the trial, 0 without a running trial. */
    val trialRemaining: Long
        get() = (LicenseManager.trialExpiry.getValue() - System.currentTimeMillis()).coerceAtLeast(0L)

    init {
        if (trialRemaining <= 0L) {
            viewModelScope.launch {
                licenseState.value = when (val result = LicenseManager.fetchLicenseInfo()) {
                    is LicenseResult.Success -> Resource.success(result.value)
                    is LicenseResult.Failure -> Resource.error(result.result)
                }
            }
        }
    }
}
