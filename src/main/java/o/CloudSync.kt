package o

/**
 * Cloud synchronisation of the app's data. Its account (credentials) is kept in the settings
 * under [getPrefsKey]; a plain settings backup leaves that key out (see PreferencesBackup).
 */
class CloudSync private constructor() {

    /** Key of the setting that holds the cloud account. */
    fun getPrefsKey(): String = PREFS_KEY

    companion object {
        private const val PREFS_KEY = "KEY_S_CLOUD_SYNC_CREDENTIALS"

        private val shared: CloudSync by lazy { CloudSync() }

        /** The one cloud sync of the app. */
        fun getInstance(): CloudSync = shared
    }
}
