/*
 * Runs the account flows of an auth screen (provider lookup, sign-in, sign-up, e-mail
 * verification, password reset, account loading and token refresh) against the Google Identity
 * Toolkit and secure token REST endpoints. Each public action starts a new thread that runs a
 * companion worker, so every mView call those workers make happens off the caller's thread. Every
 * worker builds the endpoint URL with the "key" query parameter set from R.string.google_api_key,
 * attaches a body, runs NetClient.execute, and then either moves the view on or passes the
 * response to showError. Sign-in and sign-up chain further work: sign-in ends in loadAccount and
 * another thread, and sign-up saves the session before sending a verification e-mail. parseUser is
 * shared by the flows that read user data and merges the response into a UserInfo.
 */
package app

import com.dradenia.locus.core.R
import o.bAr
import o.bAv
import o.bBD
import o.bBG
import o.bBK
import o.bBN
import o.bBz
import o.ErrorResult

/**
 * No action method blocks; each returns as soon as its thread is started, and results reach the
 * user only through mView navigation, close, showError or a toast.
 */
class IdentityToolkitPresenter(viewInterface: AuthView) : BasePresenter(viewInterface) {

    init {
        // Any mode other than 1 restores the stored account on construction; if
        // AccountStorage.load() returns null, loadAccount does nothing.
        if (viewInterface.mode() != 1) {
            loadAccount(AccountStorage.load())
        }
    }

    // initialized only after the init block above has run
    private val ready: Boolean = true

    // Clear user token.
    override fun clearSession() {
        // Clears the session object held by the view; no network request is made.
        mView.session().clear()
    }

    override fun isReady(): Boolean {
        return ready
    }

    // Fetch sign-in providers registered for the given e-mail.
    override fun fetchProviders(callback: AuthView.AuthCallback) {
        // fetchProviders, signIn, signUp, sendVerifyEmail, resetPassword and loadAccount follow
        // one pattern: a new unmanaged Thread per call, so two quick taps send two requests.
        Thread(Runnable { requestProviders(this@IdentityToolkitPresenter, callback) }).start()
    }

    // Sign in user with given credentials.
    override fun signIn(callback: AuthView.AuthCallback) {
        Thread(Runnable { requestSignIn(this@IdentityToolkitPresenter, callback) }).start()
    }

    // Perform a new user sign up process with given credentials.
    override fun signUp(callback: AuthView.AuthCallback) {
        Thread(Runnable { requestSignUp(this@IdentityToolkitPresenter, callback) }).start()
    }

    // Send a e-mail with verify code for current user.
    override fun sendVerifyEmail(user: UserInfo) {
        Thread(Runnable { requestVerifyEmail(this@IdentityToolkitPresenter, user) }).start()
    }

    // Reset password for selected e-mail.
    override fun resetPassword(email: String) {
        Thread(Runnable { sendPasswordReset(this@IdentityToolkitPresenter, email) }).start()
    }

    /**
     * The same user is passed as both newUser and oldUser, so the data merged into oldUser is the
     * object that requestAccountInfo saves.
     */
    override fun loadAccount(user: UserInfo?) {
        user?.let {
            Thread(Runnable { requestAccountInfo(this@IdentityToolkitPresenter, user, user) }).start()
        }
    }

    override fun release() {
        // do nothing
    }

    companion object {

        /**
         * Posts the e-mail as "identifier" to createAuthUri and opens the Providers page after
         * every response that takes the success branch, even when no providers were added.
         */
        private fun requestProviders(presenter: IdentityToolkitPresenter, callback: AuthView.AuthCallback) {
            // requireNotNull throws IllegalArgumentException("Invalid uri") if the chain yields
            // null, and nothing on this worker thread catches it.
            val builder = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/createAuthUri")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(builder.write())


            val jsonRequest = bAv()
            jsonRequest.put("identifier", callback.email())
            jsonRequest.put("continueUri", "http://localhost:8080/app")
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))

            val response = NetClient.execute(request)

            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // If the body cannot be parsed, a new bAv() stands in, so the "registered" check
                // below reads from an empty object.
                val json = JsonParser.parse(response.RemoteActionCompatParcelizer()?.MediaDescriptionCompat()) ?: bAv()

                // parse providers if connected
                callback.setProviders(ArrayList())
                // Providers are collected only when "registered" is true. For example,
                // registered=false leaves the freshly set empty list on the callback.
                if (NumberParser.asBoolean(json.get("registered"))) {
                    json.optJsonArray("allProviders")?.forEach {
                        // Each entry is cast to String, so a non-string element in allProviders
                        // throws ClassCastException and the page is never opened.
                        callback.providers()?.add(it as String)
                    }
                }

                presenter.mView.navigator().open(AuthPage.Providers(callback))
            } else {
                presenter.mView.showError(response, getString(R.string.auth_validate_email_problem))
            }
        }

        /**
         * Posts email, password and returnSecureToken=true to verifyPassword; on success, the
         * Loading page is shown before the account fetch starts on its own thread.
         */
        private fun requestSignIn(presenter: IdentityToolkitPresenter, callback: AuthView.AuthCallback) {
            val url = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/verifyPassword")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            url.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(url.write())
            val jsonRequest = bAv()
            jsonRequest.put("email", callback.email())
            jsonRequest.put("password", callback.password())
            jsonRequest.put("returnSecureToken", true)
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))

            val response = NetClient.execute(request)

            // check response
            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // change view
                presenter.mView.navigator().open(AuthPage.Loading())

                // parse and save user information
                presenter.loadAccount(parseUser(null, response))
            } else {
                presenter.mView.showError(response, getString(R.string.auth_problem_log_in))
            }
        }

        /**
         * Uses the same body as sign-in but posts it to signupNewUser; on success, the parsed user
         * is saved to the session first and then passed on for the verification e-mail.
         */
        private fun requestSignUp(presenter: IdentityToolkitPresenter, callback: AuthView.AuthCallback) {
            val url = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/signupNewUser")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            url.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))

            // create new request
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(url.write())

            // create request body
            val jsonRequest = bAv()
            jsonRequest.put("email", callback.email())
            jsonRequest.put("password", callback.password())
            jsonRequest.put("returnSecureToken", true)
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))

            // send request
            val response = NetClient.execute(request)

            // check response
            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // change view
                presenter.mView.navigator().open(AuthPage.Loading())

                // parse and save user info
                val user = parseUser(null, response)
                (presenter.mView.session() as UserSession).save(user)
                // Starts another thread; the view is closed only when that verification request
                // takes its success branch.
                presenter.sendVerifyEmail(user)
            } else {
                // show error
                presenter.mView.showError(response, getString(R.string.auth_problem_sign_up))
            }
        }

        /**
         * Sends requestType VERIFY_EMAIL with the user's idToken, so the user must hold a token
         * from the earlier sign-up response.
         */
        private fun requestVerifyEmail(presenter: IdentityToolkitPresenter, user: UserInfo) {
            val url = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/getOobConfirmationCode")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            url.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(url.write())

            val jsonRequest = bAv()
            jsonRequest.put("requestType", "VERIFY_EMAIL")
            jsonRequest.put("idToken", user.idToken())
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))
            val response = NetClient.execute(request)

            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                presenter.mView.close()
            } else {
                presenter.mView.showError(response, getString(R.string.auth_problem_send_email_verify))
            }
        }

        /**
         * Shares the getOobConfirmationCode endpoint with verification but sends requestType
         * PASSWORD_RESET with the e-mail instead of a token.
         */
        private fun requestPasswordReset(presenter: IdentityToolkitPresenter, email: String) {
            val urlBuilder = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/getOobConfirmationCode")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            urlBuilder.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(urlBuilder.write())

            val jsonRequest = bAv()
            jsonRequest.put("requestType", "PASSWORD_RESET")
            jsonRequest.put("email", email)
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))
            val response = NetClient.execute(request)

            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // The toast is shown before the view closes, so the confirmation stays visible
                // after the screen goes away.
                ToastHelper.show(R.string.auth_email_reset_pass_send, ToastHelper.Duration.MEDIUM)
                presenter.mView.close()
            } else {
                presenter.mView.showError(response, getString(R.string.auth_problem_send_email_reset_pass))
            }
        }

        /**
         * The session is updated with newUser before any request is made, so it holds the passed
         * user even when the account fetch fails.
         */
        private fun requestAccountInfo(presenter: IdentityToolkitPresenter, newUser: UserInfo, oldUser: UserInfo) {
            (presenter.mView.session() as UserSession).update(user = newUser)

            val urlBuilder = requireNotNull(bBD.IconCompatParcelizer_3.read("https://www.googleapis.com/identitytoolkit/v3/relyingparty/getAccountInfo")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            urlBuilder.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))
            val request = NetClient.newRequest()
            request.IconCompatParcelizer(urlBuilder.write())

            val jsonRequest = bAv()
            // The token comes from oldUser, so the caller must already hold a valid idToken there.
            jsonRequest.put("idToken", oldUser.idToken())
            request.IconCompatParcelizer(bBK.MediaMetadataCompat.read(jsonRequest.`MediaBrowserCompat$CustomActionResultReceiver`(),
                    bBG.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`("application/json")))
            val response = NetClient.execute(request)

            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // The parsed fields are merged into oldUser in place and the return value is
                // ignored.
                parseUser(oldUser, response)
                (presenter.mView.session() as UserSession).save(newUser)
            } else {
                // Unlike the other workers, this error text is a literal string rather than a
                // string resource.
                presenter.mView.showError(response, "T:Problem with getting users data")
            }
        }

        /**
         * Public entry that runs the reset request synchronously on the calling thread;
         * resetPassword wraps it in a new thread.
         */
        fun sendPasswordReset(presenter: IdentityToolkitPresenter, email: String) {
            requestPasswordReset(presenter, email)
        }

        /**
         * Reuses the given user, or creates one when it is null, and always returns that same
         * instance after merging.
         */
        private fun parseUser(userInSession: UserInfo?, response: bBN): UserInfo {
            // parse user information
            val user = userInSession ?: UserInfo()
            // The !! throws NullPointerException when the response has no body; an unparseable
            // body falls back to an empty bAv().
            val json = JsonParser.parse(response.RemoteActionCompatParcelizer()!!.MediaDescriptionCompat()) ?: bAv()
            // A response with a "users" key merges only element 0 of that array. For example,
            // {"users":[{A},{B}]} merges A and ignores B, while any other response is merged as a
            // whole.
            if (json.containsKey("users")) {
                (json.get("users") as bAr).let {
                    user.update(it.get(0) as bAv)
                }
            } else {
                user.update(json)
            }

            return user
        }

        /**
         * Refresh expired users token.
         *
         * @param user user to refresh token for
         * @param dataCallback callback to inform on result
         */
        fun refreshTokenAsync(user: UserInfo, dataCallback: ResultCallback<in UserInfo>) {
            // dataCallback is invoked on this new thread, not on the caller's thread.
            Thread(Runnable { refreshToken(user, dataCallback) }).start()
        }

        /**
         * Refresh expired users token.
         *
         * @param user user to refresh token for
         * @param dataCallback callback to inform on result
         */
        private fun refreshToken(user: UserInfo, dataCallback: ResultCallback<in UserInfo>) {

            // This uses the secure token endpoint rather than identitytoolkit and sends its
            // request in the same worker-thread style.
            val uriBuilder = requireNotNull(bBD.IconCompatParcelizer_3.read("https://securetoken.googleapis.com/v1/token")
                    ?.MediaMetadataCompat()) { "Invalid uri" }
            uriBuilder.`MediaBrowserCompat$CustomActionResultReceiver`("key", getString(R.string.google_api_key))

            // create request
            val request = NetClient.newRequest(uriBuilder.write())
            // The body is built from two pairs, grant_type=refresh_token and refresh_token set to
            // the user's current refresh token, through bBz rather than a bAv body.
            request.IconCompatParcelizer(bBz.CustomActionResultReceiver()
                    .`MediaBrowserCompat$CustomActionResultReceiver`("grant_type", "refresh_token")
                    .`MediaBrowserCompat$CustomActionResultReceiver`("refresh_token", user.refreshToken())
                    .RemoteActionCompatParcelizer())
            val response = NetClient.execute(request)

            // parse result from buffer
            if (response.`MediaBrowserCompat$ItemReceiver`()) {
                // create user information instance
                parseUser(user, response)
                // parseUser changed the passed user in place, so onSuccess receives the same
                // instance the caller supplied, now holding the refreshed fields.
                dataCallback.onSuccess(user)
            } else {
                // The error code is always 0, and the message joins response.write() and
                // `MediaSessionCompat$ResultReceiverWrapper`() with ": ", with no cause attached.
                dataCallback.onError(ErrorResult.create(0,
                        "${response.write()}: ${response.`MediaSessionCompat$ResultReceiverWrapper`()}", null))
            }
        }
    }
}
