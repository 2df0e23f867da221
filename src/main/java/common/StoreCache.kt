package common

import o.AccountCache
import o.AppSettings

/**
 * The store's data kept for the signed-in user: the store profile read at sign-in (LoCoins, the
 * items the user has, subscriptions).
 */
object StoreCache {

    /** Forgets the kept store profile. */
    fun clear() {
        AppSettings.userProfile = null
    }
}

/**
 * The account state kept for the signed-in user (e-mail, confirmed, verified), by which the
 * store's items are unlocked for that user.
 */
object LicenseCache {

    /** Forgets the kept account state. */
    fun clear() {
        AccountCache.clear()
    }
}
