/*
 * Stand-in for the Google sign-in service (OAuth login of a Google account for Drive access,
 * used by o/GoogleDriveProvider.java and AppStartup): the sign-in library is not in this build.
 * It holds no token and every login fails, so no Google account is ever authorized.
 */
package o

/** Google OAuth sign-in: scopes asked for, login, the token obtained. */
class GoogleOAuthConfig private constructor() {

    private val scopes = LinkedHashSet<String>()

    /** Add a scope asked for at the next login. */
    fun addScope(scope: String) {
        scopes.add(scope)
    }

    /** Log in: without the sign-in service this always fails. */
    fun login(callback: GoogleAuth.Callback, mode: ExecutionMode) {
        callback.onAuthFailure(11304, "Google sign-in is not available")
    }

    /** The token of the last login: none. */
    fun getToken(): String = ""

    /** True if a login has given a token: never. */
    fun hasToken(): Boolean = false

    /** Forget the token and the scopes. */
    fun clear() {
        scopes.clear()
    }

    companion object {
        private val instance = GoogleOAuthConfig()

        /** Set up the sign-in service at start: nothing to set up. */
        @JvmStatic
        fun init() {}

        @JvmStatic
        fun getInstance(): GoogleOAuthConfig = instance
    }
}

/** Results of a Google login. */
object GoogleAuth {

    interface Callback {
        fun onAuthSuccess()
        fun onAuthFailure(errorCode: Int, errorText: String)
    }
}
