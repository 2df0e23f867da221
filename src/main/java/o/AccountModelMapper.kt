package o

import android.net.Uri
import com.dradenia.android.library.accountService.data.network.model.AsGdprConfirmNetwork
import com.dradenia.android.library.accountService.data.network.model.AsProfile
import com.dradenia.android.library.accountService.data.network.model.AsUserIdToken
import com.dradenia.android.library.accountService.data.network.model.AsUserNetwork

/**
 * Class for conversion of models
 */
class AccountModelMapper : AccountMapper {

    /**
     * Returns [AsUserIdToken] for given token.
     *
     * @param idToken user id token
     * @return user id token representation
     */
    override fun toUserIdToken(idToken: String): AsUserIdToken {
        return AsUserIdToken().apply {
            setIdToken(idToken)
        }
    }

    /**
     * Convert to GDPR confirmation network model.
     *
     * @param input GDPR input request
     */
    override fun toGdprConfirmNetwork(
            input: GdprInput
    ): AsGdprConfirmNetwork {
        // Only the token id and product are copied from the input.
        val asGdpr = AsGdprConfirmNetwork()
        asGdpr.setFirebaseTokenId(input.firebaseTokenId)
        asGdpr.setProduct(input.product)
        return asGdpr
    }

    /**
     * Convert network user object to application user object.
     *
     * @param asUser user network object
     */
    override fun toUserInfo(asUser: AsUserNetwork): UserInfo {
        // Missing timestamps become 0L, so 0 also stands for a date that was never set.
        return UserInfo(
                userUid = asUser.getUserUid(),
                email = asUser.getEmail(),
                gdprMapConfirmedAt = asUser.getGdprLocusMapConfirmedAt()?.time ?: 0L,
                gdprGisConfirmedAt = asUser.getGdprLocusGISConfirmedAt()?.time ?: 0L,
                createdAt = asUser.getCreatedAt()?.time ?: 0L
        )
    }

    /**
     * Convert network profile object to application profile object.
     *
     * @param asProfile profile network object
     */
    override fun toProfileInfo(asProfile: AsProfile): ProfileInfo {
        // A null picture URL is parsed as an empty string, so profilePictureUri is never null.
        return ProfileInfo(
                name = asProfile.getName(),
                profilePictureUri = Uri.parse(asProfile.getProfilePictureUrl() ?: ""),
                countryCode = asProfile.getCountryCode(),
                preferredLanguageCode = asProfile.getPreferredLanguageCode(),
                yearOfBirth = asProfile.getYearOfBirth(),
                gender = asProfile.getGender()
        )
    }
}
