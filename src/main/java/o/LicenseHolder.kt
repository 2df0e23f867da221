package o

/**
 * Holds the licence state ([License]) the app currently has; `null` until a licence is granted,
 * so features that need one stay off.
 */
class LicenseHolder private constructor() {

    /**
     * Current licence state, null for none.
     */
    @Volatile
    var data: License? = null

    companion object {

        private val instance = LicenseHolder()

        @JvmStatic
        fun get(): LicenseHolder = instance
    }
}
