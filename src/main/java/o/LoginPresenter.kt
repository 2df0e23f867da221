package o

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.StoreAccounts
import com.dradenia.locus.core.R

/** State of a loaded value: idle, loading, loaded ([Success.data]) or failed ([Error.exception]). */
sealed class AccountResource<T> {
    class Idle<T> : AccountResource<T>() {
        override fun toString(): String = "Resource.Idle"
    }

    class Loading<T> : AccountResource<T>() {
        override fun toString(): String = "Resource.Loading"
    }

    class Success<T>(val data: T) : AccountResource<T>() {
        override fun toString(): String = "Resource.Success [$data]"
    }

    class Error<T>(val exception: FeedbackMsg) : AccountResource<T>() {
        override fun toString(): String = "Resource.Error [$exception]"
    }
}

/** A value that a screen observes on the main thread while it lives. */
class ObservedValue<T>(private var current: T) {

    private val observers = mutableListOf<(T) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())

    fun value(): T = current

    /** Sets the value and tells the observers on the main thread. */
    fun set(value: T) {
        current = value
        handler.post { observers.toList().forEach { it(value) } }
    }

    /** Observes the changes of the value on the main thread until [owner] is destroyed. */
    fun mainAsync(owner: LifecycleOwner, observer: (T) -> Unit) {
        observers.add(observer)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                observers.remove(observer)
            }
        })
    }
}

/** The signed-in user account: its e-mail, whether the e-mail is confirmed and the terms agreed. */
data class AccountState(
    val email: String,
    private val emailConfirmed: Boolean,
    private val verified: Boolean
) {
    fun isEmailConfirmed(): Boolean = emailConfirmed
    fun isVerified(): Boolean = verified
}

/** The account of the signed-in user, null when nobody is signed in. */
object AccountCache {

    @Volatile
    private var account: AccountState? = null

    fun store(state: AccountState) {
        account = state
    }

    fun current(): AccountState? = account

    fun clear() {
        account = null
    }
}

/**
 * Presenter of the sign-in screen: signs in and out through the sign-in stand-in
 * ([StoreAccounts], the store server's one user; no Google or Facebook sign-in here).
 */
class LoginPresenter(application: Application, private val intent: Intent) : AndroidViewModel(application) {

    /** A user known by the e-mail entered; [password] typed for it. */
    class UserInfo(
        val email: String?,
        private val emailChecked: Boolean,
        private val account: Boolean
    ) {
        val isGoogle = false
        val isFacebook = false
        var password: String? = null

        fun isEmailChecked(): Boolean = emailChecked
        fun hasAccount(): Boolean = account

        override fun toString(): String = "UserInfo [$email, $emailChecked, $account]"
    }

    /** Sign-in methods the account service offers. */
    class AuthProvider {
        fun googleEnabled(): Boolean = false
        fun facebookEnabled(): Boolean = false
        fun emailEnabled(): Boolean = true

        /** The stand-in sends no e-mail. */
        fun forgotPassword(email: String?) {
            ToastHelper.showToast(R.string.auth_forgot_password)
        }
    }

    private val accountState = ObservedValue<AccountResource<AccountState>>(AccountResource.Idle())
    private val userInfo = ObservedValue<AccountResource<UserInfo>>(AccountResource.Idle())
    private val authProvider = AuthProvider()
    private var saved = false

    fun accountState(): ObservedValue<AccountResource<AccountState>> = accountState
    fun userInfo(): ObservedValue<AccountResource<UserInfo>> = userInfo
    fun authProvider(): AuthProvider = authProvider

    /** Task of the screen: 0 sign in, 1 sign out (UserManager.REQUEST_TYPE_*). */
    fun accountStatus(): Int = intent.getIntExtra("taskType", 0)

    /** Key of the stored result of the caller's request. */
    fun sessionKey(): String = "KEY_B_ACCOUNT_SESSION_" + intent.getIntExtra("requestId", 0)

    fun isSaved(): Boolean = saved
    fun setSaved(saved: Boolean) {
        this.saved = saved
    }

    fun isBusy(): Boolean = accountState.value() is AccountResource.Loading

    fun loginGoogle(activity: BaseActivity) {
        accountState.set(AccountResource.Error(unavailable()))
    }

    fun loginFacebook(activity: BaseActivity) {
        accountState.set(AccountResource.Error(unavailable()))
    }

    /** Opens the e-mail form. */
    fun loginEmail() {
        userInfo.set(AccountResource.Success(UserInfo(null, false, false)))
    }

    /** Back to the e-mail form with no known user. */
    fun resetEmail() {
        userInfo.set(AccountResource.Success(UserInfo(null, false, false)))
    }

    /** Checks the e-mail with the account service: the stand-in knows each address as an e-mail account. */
    fun checkEmail(email: String) {
        userInfo.set(AccountResource.Success(UserInfo(email, true, true)))
    }

    fun login(user: UserInfo) {
        signIn(user.email ?: "")
    }

    fun createAccount(user: UserInfo) {
        signIn(user.email ?: "")
    }

    private fun signIn(email: String) {
        accountState.set(AccountResource.Loading())
        StoreAccounts.instance().logIn { account ->
            if (account != null) {
                accountState.set(AccountResource.Success(AccountState(email, true, true)))
            } else {
                accountState.set(AccountResource.Error(FeedbackMsg(10601).apply {
                    setType(FeedbackMsg.Type.ERROR)
                    setTitle(R.string.unable_to_load_your_profile.getText())
                }))
            }
        }
    }

    fun checkVerification(state: AccountState) {
        accountState.set(AccountResource.Success(state.copy(emailConfirmed = true)))
    }

    fun resendVerification(state: AccountState) {
        accountState.set(AccountResource.Success(state))
    }

    fun acceptPrivacy(state: AccountState) {
        accountState.set(AccountResource.Success(state.copy(verified = true)))
    }

    /** Signs out: no account any more. */
    fun onLogout() {
        StoreAccounts.instance().logOut()
        AccountCache.clear()
        AppSettings.ACCOUNT.save(sessionKey(), false)
        accountState.set(AccountResource.Idle())
    }

    private fun unavailable(): FeedbackMsg = FeedbackMsg(10602).apply {
        setType(FeedbackMsg.Type.ERROR)
        setTitle(R.string.unable_to_load_your_profile.getText())
    }
}
