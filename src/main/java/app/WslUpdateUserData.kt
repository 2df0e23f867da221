package app

import o.UserData

/**
 * User data update for communication with WSL.
 */
data class WslUpdateUserData(
    val serviceUrl: String,
    val userData: UserData,
    val userToken: String
)
