/*
 * Stand-in for the sign-in to the store account (the app maker's account service that the login
 * screen o/LoginActivity.kt signs in to; no real accounts here). Signing in reads the store profile
 * of the one user the store server knows (through the store repository, at "los_uri_store") and
 * takes it as the account; showing the account tells its LoCoins in a message.
 */
package app

import android.app.Activity
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.runBlocking
import o.DefaultStoreRepository
import o.StoreResult
import o.ToastHelper

class StoreAccounts private constructor() {

    private var account: StoreAccount? = null

    /** The signed-in account, null before signing in. */
    fun account(): StoreAccount? = account

    /** Signs in (reads the store profile); [done] gets the account, null if it failed. */
    fun logIn(done: (StoreAccount?) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val result = try {
                runBlocking { DefaultStoreRepository().getUserProfile() }
            } catch (e: Exception) {
                null
            }
            val profile = (result as? StoreResult.Success)?.data
            handler.post {
                account = profile?.let { StoreAccount(it.dradeniaUUID.toString(), "", it) }
                done(account)
            }
        }.start()
    }

    /** Shows the account: its LoCoins. */
    fun showAccount(activity: Activity) {
        val account = account ?: return
        ToastHelper.showToast(account.title() + ": " +
                PriceFormatter.format(account.profile()?.loCoins ?: 0f, showName = true, shortCurrency = false))
    }

    /** Signs out. */
    fun logOut() {
        account = null
        o.AppSettings.userProfile = null
    }

    companion object {
        private val instance = StoreAccounts()

        fun instance(): StoreAccounts = instance
    }
}
