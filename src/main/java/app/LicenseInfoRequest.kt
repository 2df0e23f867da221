package app

import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import o.LicenseResult

/**
 * Information about a licence code from the licence server.
 */
class LicenseInfoRequest {

    /**
     * @param licenseCode licence code to look up
     * @return information about the licence, or why the server refused it
     */
    suspend fun fetch(licenseCode: String): LicenseResult<LicenseInfoEntity> =
            LasEntities.readItem.fetchLicenseInfo(licenseCode)
}
