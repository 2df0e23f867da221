/*
 * Fetches the device trial license; execute takes no parameters and returns the shared
 * repository's result unchanged.
 */
package o

import com.dradenia.android.library.license.data.network.model.LicenseDeviceTrialEntity

class GetDeviceTrialUseCase : SuspendUseCase<Unit, LicenseResult<LicenseDeviceTrialEntity>>() {

    private val repo = RepositoryProvider.shared.licenseRepository()

    override suspend fun execute(params: Unit): LicenseResult<LicenseDeviceTrialEntity> {
        return repo.fetchTrial()
    }
}
