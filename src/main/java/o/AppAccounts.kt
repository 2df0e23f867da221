package o

/**
 * Accounts of online services the app itself keeps in its settings (beside the account
 * providers of AccountHelper), as their setting keys.
 */
object AppAccounts {

    /** Keys of the settings that hold the services' tokens (OneDrive through MS Graph). */
    fun getPrefKeys(): Array<String> = arrayOf(
        "KEY_S_SERVICE_MS_GRAPH_OAUTH_TOKEN2",
        "KEY_S_SERVICE_MS_GRAPH_OAUTH_REFRESH_TOKEN2"
    )
}
