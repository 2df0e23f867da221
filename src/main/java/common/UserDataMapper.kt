package common

import com.dradenia.android.library.accountService.data.network.model.AsGdprConfirmNetwork
import com.dradenia.android.library.accountService.data.network.model.AsProfile
import com.dradenia.android.library.accountService.data.network.model.AsUserIdToken
import com.dradenia.android.library.accountService.data.network.model.AsUserNetwork

/**
 * Mapping runs both ways: readUser and readIdToken turn server data into app objects, while
 * readGdprConfirm turns the app's GdprConfirm into its network form.
 */
interface UserDataMapper {

    /**
     * Read data and construct [UserData] instance from it.
     *
     * @param userData [AsUserNetwork] instance with read data.
     * @return Built [UserData] instance.
     */
    fun readUser(userData: AsUserNetwork): UserData

    /**
     * Read data and construct [AsGdprConfirmNetwork] instance from it.
     *
     * @param network [GdprConfirm] instance with read data.
     * @return Built [AsGdprConfirmNetwork] instance.
     */
    fun readGdprConfirm(network: GdprConfirm): AsGdprConfirmNetwork

    /**
     * Check raw data from server and construct [ProfileCheck] instance with it.
     *
     * @param response non-null [AsProfile] instance with read data.
     * @return Read check [ProfileCheck] instance.
     */
    fun check(response: AsProfile): ProfileCheck

    /**
     * Read data and construct [AsUserIdToken] instance with it.
     *
     * @param response raw token data.
     * @return [AsUserIdToken] instance.
     */
    fun readIdToken(response: String): AsUserIdToken
}
