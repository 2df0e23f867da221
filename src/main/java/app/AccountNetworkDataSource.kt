/*
 * Fetches account data over the network: each method maps its input to a request, calls the API,
 * maps the response to a domain type and wraps it in ApiResult.Success, all inside
 * NetworkCall.execute. The API and mapper are taken from AccountNetworkModule when the instance is
 * created.
 */
package app

internal class AccountNetworkDataSource : AccountDataSource {

    /**
     * Main API used for asynchronous communication.
     */
    private val api: AccountApi = AccountNetworkModule.api

    /**
     * Instance for mapping data between data and network levels.
     */
    private val mapper: AccountNetworkMapper = AccountNetworkModule.mapper

    /**
     * The token goes through the mapper into a request body, unlike fetchProfile, which passes it
     * to the API as a string.
     */
    override suspend fun fetchUser(authToken: String): ApiResult<AccountUser> = NetworkCall.execute {

        // fetch user
        val authTokenBodyNetwork = this@AccountNetworkDataSource.mapper.toUserIdToken(authToken)
        val userNetwork = this@AccountNetworkDataSource.api.fetchUserNetwork(authTokenBodyNetwork)

        // return results
        val user = this@AccountNetworkDataSource.mapper.toUser(userNetwork)
        ApiResult.Success(user)
    }

    /**
     * The API response is not read; success with Unit is returned once the call returns without
     * throwing.
     */
    override suspend fun fetchGdprConfirm(confirm: GdprConfirmation): ApiResult<Unit> = NetworkCall.execute {

        // transform
        val gdprConfirmBodyNetwork = this@AccountNetworkDataSource.mapper.toGdprConfirmNetwork(confirm)

        // send data to server
        this@AccountNetworkDataSource.api.fetchGdprConfirmNetwork(gdprConfirmBodyNetwork)
        ApiResult.Success(Unit)
    }

    /**
     * The token is sent as "Bearer " plus the token, and only the response goes through the
     * mapper.
     */
    override suspend fun fetchProfile(
        authToken: String
    ): ApiResult<UserProfile> = NetworkCall.execute {

        // fetch profile
        val profileNetwork = this@AccountNetworkDataSource.api.requestProfile("Bearer $authToken")

        // return results
        ApiResult.Success(this@AccountNetworkDataSource.mapper.toProfile(profileNetwork))
    }
}
