package app

/**
 * User data update for communication with WSL.
 */
data class WslUpdateUserData(
    val serviceUrl: String,
    val userData: WslUserData,
    val userToken: String
)
