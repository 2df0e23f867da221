/*
 * Drives a sign-in screen that authenticates users with Firebase through Google, Facebook or
 * e-mail and password, reporting progress, content and errors through view.state and moving on
 * through view.navigator. The constructor builds the Firebase instance, the Google client and the
 * Facebook callback manager, registers with EventBus and, unless args.mode is 1, reloads the
 * stored user. Google and Facebook sign-in start an external activity whose result comes back as
 * an ActivityResultEvent; onEvent routes request code 12300 to the Google path and every other
 * code to the Facebook callback manager. Each sign-in success ends in onAuthSuccess, while failed
 * Firebase tasks are offered to view.handleError first and mostly fall back to an error dialog
 * when it returns false.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import com.dradenia.locus.core.R
import com.facebook.AccessToken
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Presenter of the sign-in screen: Google, Facebook and e-mail authentication through Firebase.
 */
class AuthPresenter constructor(args: AuthArgs) : BaseAuthPresenter(args) {

    /**
     * Captured once in init; every sign-in, lookup, reset and sign-up task is issued on it, and
     * onAuthSuccess reads its currentUser.
     */
    private val auth: FirebaseAuth
    /**
     * Built in init from options that request an ID token; onLoginClicked passes
     * googleClient.read() to startActivityForResult, and onStart attaches a listener to
     * googleClient.write().
     */
    private var googleClient: LZ
    /**
     * Receives activity results for the Facebook login; onEvent forwards every request code other
     * than 12300 to it, which is what triggers the callback registered in onFacebookLoginClicked.
     */
    private var callbackManager: wO
    private val isGoogleEnabled: Boolean
    /**
     * The only flag that depends on configuration: it is true only when FacebookLogin.appId()
     * passes Texts.isValid, while the Google and e-mail flags are fixed to true.
     */
    private val isFacebookEnabled: Boolean
    private val isEmailEnabled: Boolean

    init {
        // Logging is guarded by comparing priorities, so the message string is built only when the
        // default category lets that level through; the same guard recurs before every log call.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "fb: ${FirebaseAuth.getInstance()}, clientId: ${R.string.default_web_client_id.toStr()}, appId: ${R.string.google_app_id.toStr()}")
        }
        val firebaseInstance = FirebaseAuth.getInstance()
        val instanceLogger = LogCategory.default
        if (instanceLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(instanceLogger, null), "firebaseInstance: $firebaseInstance")
        }
        firebaseInstance.`MediaBrowserCompat$MediaItem`()
        auth = firebaseInstance
        // The ID token requested for default_web_client_id is what handleGoogleSignInResult later
        // reads as account.idToken to build the Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(R.string.default_web_client_id.toStr())
                .IconCompatParcelizer()
                .build()
        googleClient = LY.IconCompatParcelizer(AppHolder.context(), gso)
        callbackManager = wO.read.read()
        // Registration must be in place before an activity result arrives, otherwise the
        // ActivityResultEvent for a Google or Facebook login never reaches onEvent.
        EventBus.getDefault().register(this)

        // Mode 1 skips restoring the user; any other mode hands the stored AuthMode.get() state to
        // onLoadUserDetail, which returns at once if it is null.
        if (args.mode != 1)
            onLoadUserDetail(AuthMode.get())

        isGoogleEnabled = true
        isFacebookEnabled = Texts.isValid(FacebookLogin.appId())
        isEmailEnabled = true
    }

    override fun onStart() {
        // onStop unregisters, so a restart has to register again here; the isRegistered check
        // avoids a second registration on the first start, when init already registered, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        auth.RemoteActionCompatParcelizer()
        // When the task from googleClient.write() completes, the loading state is cancelled
        // whatever the outcome.
        googleClient.write().write { view.state.cancel() }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
    }

    override fun isGoogleEnabled(): Boolean = isGoogleEnabled

    override fun onLoginClicked(activity: BaseActivity) {
        // 12300 is the key onEvent matches to route the result back to the Google path, so the two
        // values must stay equal.
        activity.startActivityForResult(googleClient.read(), 12300)
    }

    /**
     * Success requires both a true task.IconCompatParcelizer() and a non-null currentUser, because
     * onAuthSuccess dereferences currentUser with !!; firstTime is false, so no verification
     * e-mail is sent from this path.
     */
    private fun handleGoogleSignInResult(account: GoogleSignInAccount) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "handleGoogleSignInResult($account)")
        }
        view.state.showLoading()
        val credential = aJN.`MediaBrowserCompat$CustomActionResultReceiver`(account.idToken, null)
        auth.signInWithCredential(credential).write { task ->
            if (task.IconCompatParcelizer() && auth.currentUser != null) {
                val successLogger = LogCategory.default
                if (successLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(successLogger, null), "handleGoogleSignInResult($account), success")
                }
                onAuthSuccess(null, false)
            } else {
                val e = task.RemoteActionCompatParcelizer()
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(errorLogger, null),
                            "handleGoogleSignInResult($account), failure, success: ${task.IconCompatParcelizer()}, user: ${auth.currentUser}")
                }
                // The fallback dialog is built only when view.handleError returns false; this path
                // sets a message but no title, unlike the Facebook and e-mail paths.
                if (!view.handleError(task, "handleGoogleSignInResult")) {
                    val errorHolder = DefaultCompositeHolder(0)
                    errorHolder.message = "T: Google authentication failed"
                    errorHolder.throwable = task.RemoteActionCompatParcelizer()
                    view.state.showError(errorHolder)
                }
            }
        }
    }

    override fun isFacebookEnabled(): Boolean = isFacebookEnabled

    /**
     * Shows loading, registers a fresh callback on the shared callbackManager, then starts the
     * Facebook login; the callback fires only after onEvent forwards the matching activity result
     * to callbackManager.
     */
    override fun onFacebookLoginClicked(activity: BaseActivity) {
        view.state.showLoading()
        FacebookLogin.instance().registerCallback(callbackManager, object : wV<Ca> {
            override fun `MediaBrowserCompat$CustomActionResultReceiver`(result: Ca) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "logInFacebook, onSuccess($result)")
                }
                // The access token from the login result goes on to Firebase, which shows loading
                // again and signs in with it.
                handleFacebookSignInResult(result.read())
            }

            override fun write() {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "logInFacebook, onCancel()")
                }
                view.state.cancel()
            }

            override fun write(error: FacebookException) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(error, LogFormatter.format(logger, null), "logInFacebook, onError()")
                }
                // authorization failed while a token is still stored: log out and retry the login
                if (error is FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    FacebookLogin.instance().logOut()
                    // Retries after 500 ms against whatever activity is current then, not the one
                    // originally passed in; if there is none, the loading state is cancelled. Because logOut clears
                    // the stored token first, a second authorization failure skips this branch and
                    // shows the error dialog instead of looping.
                    DelayedRunner.run(500L) { AppHolder.currentActivity()?.let { onFacebookLoginClicked(it) } ?: view.state.cancel() }
                    return
                }
                // Any other error, or an authorization error with no stored token, ends in a
                // dialog whose message is the exception text, or empty when the exception has
                // none.
                val errorHolder = DefaultCompositeHolder(0)
                errorHolder.title = R.string.auth_failed.toStr()
                errorHolder.message = error.message ?: ""
                errorHolder.throwable = error
                view.state.showError(errorHolder)
            }
        })
        // The requested permissions come from one comma-separated string, giving the two entries
        // public_profile and email.
        FacebookLogin.instance().logIn(activity, "public_profile,email".split(","))
    }

    /**
     * Success is judged by the task alone here, and onAuthSuccess is called with firstTime true,
     * so an unverified user is sent a verification e-mail.
     */
    private fun handleFacebookSignInResult(token: AccessToken) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "handleFacebookSingInResult($token)")
        }
        view.state.showLoading()

        val credential = aJG.RemoteActionCompatParcelizer(token.token)

        auth.signInWithCredential(credential).write { task ->
            if (task.IconCompatParcelizer()) {
                val successLogger = LogCategory.default
                if (successLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(successLogger, null), "signInWithCredential:success")
                }
                onAuthSuccess(null, true)
            } else {
                val e = task.RemoteActionCompatParcelizer()
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(warnLogger, null), "failure")
                }
                if (!view.handleError(task, "handleFacebookSingInResult")) {
                    val errorHolder = DefaultCompositeHolder(0)
                    errorHolder.title = R.string.auth_failed.toStr()
                    errorHolder.message = e?.message ?: ""
                    errorHolder.throwable = task.RemoteActionCompatParcelizer()
                    view.state.showError(errorHolder)
                }
            }
        }
    }

    override fun isEmailEnabled(): Boolean = isEmailEnabled

    /**
     * Looks up the sign-in methods Firebase holds for the e-mail and stores them on the request
     * before navigating to EmailValidated; onSignUpEmail later reads receiver.signInMethods.
     */
    override fun onValidateEmail(receiver: AuthArgs.EmailRequest) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "validateEmail($receiver), start")
        }

        val task = auth.fetchSignInMethodsForEmail(receiver.email)
        task.write { task ->
            val e = task.RemoteActionCompatParcelizer()
            val resultLogger = LogCategory.default
            if (resultLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(e, LogFormatter.format(resultLogger, null), "validateEmail($receiver), res: ${task.IconCompatParcelizer()}")
            }
            if (task.IconCompatParcelizer()) {
                // The list is reset to empty first, so a lookup that finds nothing leaves an empty
                // list rather than null or entries from an earlier call; a null result or null
                // method list adds nothing.
                receiver.signInMethods = arrayListOf()
                task.read()?.IconCompatParcelizer()?.let { receiver.signInMethods?.addAll(it) }
                val methodsLogger = LogCategory.default
                if (methodsLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(methodsLogger, null), "validateEmail($receiver), sighInMethods: ${receiver.signInMethods}")
                }
                view.navigator.navigate(AuthNav.EmailValidated(receiver))
            } else {
                if (!view.handleError(task, "validateEmail")) {
                    val errorHolder = DefaultCompositeHolder(0)
                    errorHolder.title = R.string.auth_validate_email_problem.toStr()
                    errorHolder.message = e?.message ?: ""
                    errorHolder.throwable = task.RemoteActionCompatParcelizer()
                    view.state.showError(errorHolder)
                }
            }
        }
    }

    /**
     * Creates an account from the request's e-mail and password; success navigates to SignedIn and
     * calls onAuthSuccess with firstTime true, which sends a verification e-mail to an unverified
     * user.
     */
    override fun onSignUpEmail(receiver: AuthArgs.EmailRequest) {
        val task = auth.createUserWithEmailAndPassword(receiver.email, receiver.password)
        task.write { task ->
            val e = task.RemoteActionCompatParcelizer()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(e, LogFormatter.format(logger, null), "signUpEmail($receiver), res: ${task.IconCompatParcelizer()}")
            }
            if (task.IconCompatParcelizer()) {
                view.navigator.navigate(AuthNav.SignedIn())
                onAuthSuccess(null, true)
                // The labelled return leaves only the listener lambda, skipping the error handling
                // below on success.
                return@write
            }

            val ex = task.RemoteActionCompatParcelizer()
            // A collision exception means the address already has an account; it is reported with
            // the e-mail attached only when the earlier lookup found an empty method list. A null
            // list, as when no lookup ran, compares as not true and reports nothing, and the error
            // dialog below follows in every failure case.
            if (ex != null && ex is FirebaseAuthUserCollisionException && receiver.signInMethods?.isEmpty() == true)
                ErrorReporter.instance().report(task.RemoteActionCompatParcelizer()!!) { it.addExtra("email", receiver.email) }

            if (!view.handleError(task, "signUpEmail")) {
                val errorHolder = DefaultCompositeHolder(0)
                errorHolder.title = R.string.auth_problem_sign_up.toStr()
                errorHolder.message = e?.message ?: ""
                errorHolder.throwable = task.RemoteActionCompatParcelizer()
                view.state.showError(errorHolder)
            }
        }
    }

    /**
     * Signs in with e-mail and password; success navigates to SignedIn, and firstTime is false, so
     * no verification e-mail is sent.
     */
    override fun onLogInEmail(receiver: AuthArgs.EmailRequest) {
        val task = auth.signInWithEmailAndPassword(receiver.email, receiver.password)
        task.write { task ->
            val e = task.RemoteActionCompatParcelizer()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(e, LogFormatter.format(logger, null), "logInEmail($receiver), res: ${task.IconCompatParcelizer()}")
            }
            if (task.IconCompatParcelizer()) {
                view.navigator.navigate(AuthNav.SignedIn())
                onAuthSuccess(null, false)
            } else {
                if (!view.handleError(task, "logInEmail")) {
                    val errorHolder = DefaultCompositeHolder(0)
                    errorHolder.title = R.string.auth_problem_log_in.toStr()
                    errorHolder.message = e?.message ?: ""
                    errorHolder.throwable = task.RemoteActionCompatParcelizer()
                    view.state.showError(errorHolder)
                }
            }
        }
    }

    /**
     * A null user skips the request without any feedback, and a successful send is silent; only a
     * failed task or an exception thrown while starting the request reaches the view.
     */
    override fun onSendVerifyEmail(permission: UserState) {
        try {
            val user = permission.user

            user?.sendEmailVerification()?.write { task ->
                val e = task.RemoteActionCompatParcelizer()
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(e, LogFormatter.format(logger, null), "sendVerifyEmail($permission), res: ${task.IconCompatParcelizer()}")
                }
                if (!task.IconCompatParcelizer()) {
                    if (!view.handleError(task, "sendVerifyEmail")) {
                        val errorHolder = DefaultCompositeHolder(0)
                        errorHolder.title = R.string.auth_problem_send_email_verify.toStr()
                        errorHolder.message = e?.message ?: ""
                        errorHolder.throwable = task.RemoteActionCompatParcelizer()
                        view.state.showError(errorHolder)
                    }
                }
            }

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "sendVerifyEmail($permission)")
            }

            // The catch path sets a title and the exception but no message, unlike the
            // task-failure dialog above.
            val errorHolder = DefaultCompositeHolder(0)
            errorHolder.title = R.string.auth_problem_send_email_verify.toStr()
            errorHolder.throwable = e
            view.state.showError(errorHolder)
        }
    }

    /**
     * Success shows a toast and closes the screen through view.finish(); failure keeps the screen
     * open and shows a dialog.
     */
    override fun onSendLostPasswordEmail(email: String) {
        val task = auth.sendPasswordResetEmail(email)
        task.write { task ->
            val e = task.RemoteActionCompatParcelizer()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(e, LogFormatter.format(logger, null), "sendLostPasswordEmail(), res: ${task.IconCompatParcelizer()}")
            }
            if (task.IconCompatParcelizer()) {
                ToastHolder.show(R.string.auth_email_reset_pass_send, ToastHolder.ToastLength.MEDIUM)
                view.finish()
            } else {
                if (!view.handleError(task, "sendLostPasswordEmail")) {
                    val errorHolder = DefaultCompositeHolder(0)
                    errorHolder.title = R.string.auth_problem_send_email_reset_pass.toStr()
                    errorHolder.message = e?.message ?: ""
                    errorHolder.throwable = task.RemoteActionCompatParcelizer()
                    view.state.showError(errorHolder)
                }
            }
        }
    }

    /**
     * Re-fetches the stored user's profile and republishes it; a null state or a null user returns
     * without touching the view, and loading is shown with the current state as content while the
     * reload runs.
     */
    override fun onLoadUserDetail(permission: UserState?) {
        if (permission == null) {
            return
        }

        try {
            val user = permission.user

            if (user != null) {
                view.state.showLoading(content = permission)
                user.reload().write { task ->
                    if (task.IconCompatParcelizer()) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "user reload finished")
                        }
                        // Success passes AuthMode.get() rather than permission, so the state
                        // AuthMode holds when the reload completes is the one updated, and a new
                        // UserState is created if that is null.
                        onAuthSuccess(AuthMode.get(), false)
                    } else {
                        // Failures go only to view.handleError, whose result is ignored, and no
                        // fallback dialog is built here.
                        this@AuthPresenter.view.handleError(task, "reloadUserDetail")
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while starting the reload are only logged; the view is not told.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "loadUserDetail()")
            }
        }
    }

    /**
     * Fills the given state, or a new one when it is null, from auth.currentUser, shows it as
     * content and returns it; the !! means a Firebase user must be signed in when this runs.
     * Example: onSignUpEmail passes null and true, so a new UserState is created and, if
     * isVerified is false after updateUser, onSendVerifyEmail runs on it.
     */
    private fun onAuthSuccess(permission: UserState?, firstTime: Boolean) : UserState {
        val userState = permission ?: UserState()

        userState.updateUser(auth.currentUser!!, true)
        view.state.showContent(userState)
        if (firstTime && !userState.isVerified)
            onSendVerifyEmail(userState)

        return userState
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so the view can be updated
     * directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(compatActivityResult: EventBusEvents.ActivityResultEvent) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($compatActivityResult)")
        }
        when (compatActivityResult.requestCode) {
            12300 -> {
                ResultDataHandler.handle(compatActivityResult.data)
                // A cancelled result only clears the loading state and is not shown as an error.
                if (compatActivityResult.resultCode == Activity.RESULT_CANCELED) {
                    view.state.cancel()
                } else {
                    val task = LY.read(compatActivityResult.data)
                    try {
                        // Any exception while fetching the account, including the
                        // NullPointerException from !! on a null account, lands in the catch below
                        // instead of reaching handleGoogleSignInResult.
                        val account = task.IconCompatParcelizer(ApiException::class.java)!!
                        handleGoogleSignInResult(account)
                    } catch (e: Exception) {
                        val errorLogger = LogCategory.default
                        if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(errorLogger, null), "Google sign in failed")
                        }
                        // Only an ApiException contributes its message: one with message X gives
                        // the description, a newline and Extra: X, while other exceptions or a
                        // blank message give the description alone.
                        val extra = if (e is ApiException)
                            e.message ?: ""
                        else
                            ""
                        val errorHolder = DefaultCompositeHolder(11320, "")
                        errorHolder.title = R.string.auth_unsuccessful.toStr()
                        errorHolder.message = "${R.string.auth_unsuccessful_desc.toStr()}${if(!extra.isBlank()) "\nExtra: $extra" else ""}"
                        errorHolder.throwable = e
                        view.state.showError(errorHolder)
                    }
                }
            }
            else -> {
                callbackManager.RemoteActionCompatParcelizer(compatActivityResult.requestCode, compatActivityResult.resultCode, compatActivityResult.data)
            }
        }
    }

}
