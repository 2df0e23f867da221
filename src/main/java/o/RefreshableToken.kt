/*
 * Holds a fetched token and renews it when less than 30 s of its maxAge lifetime remain. A request
 * either fetches on the calling thread (force) or starts a low-priority thread, and both paths end
 * in refreshToken. refreshToken holds the object's lock, so one fetch runs at a time. A successful
 * fetch stores the token, restarts its age and clears the map content cache.
 */
package o

import app.Logger4
import app.TextChecks

abstract class RefreshableToken(
    private val maxAge: Long
) {
    private var lastRefreshTime = 0L
    private var isRefreshing = false

    var token = ""
        private set

    /**
     * Only the online mode triggers a refresh, and only a background one when the token is expired
     * or empty.
     */
    fun onModeChanged(mode: OnlineMapProvider.Mode) {
        if (mode == OnlineMapProvider.Mode.ONLINE) {
            if (!isValid()) refreshIfNeeded(false)
        }
    }

    fun refreshIfNeeded(force: Boolean) {
        if (isRefreshable()) {
            if (!force) {
                scheduleBackgroundRefresh()
            } else {
                refreshToken()
            }
        }
    }

    /**
     * False once more than maxAge ms have passed since the last refresh, or when no token text is
     * held.
     */
    fun isValid(): Boolean {
        if ((System.currentTimeMillis() - lastRefreshTime) > maxAge) {
            return false
        }
        return TextChecks.hasText(token)
    }

    abstract fun fetchToken(): String?

    private fun scheduleBackgroundRefresh() {
        if (!isRefreshable()) {
            return
        }
        val thread = Thread { refreshToken() }
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
    }

    fun refreshToken() {
        synchronized(this) {
            if (!TextChecks.hasText(AesKeyHelper.androidId())) {
                Logger4.w("RefreshableToken", "refreshToken(), unable to obtain Android ID value")
                return
            }
            if (!isRefreshable()) {
                Logger4.d("RefreshableToken", "refreshToken(false), refresh canceled, token already refreshed/ing")
                return
            }
            isRefreshing = true
            // A null or empty result keeps the old token and its refresh time unchanged.
            val newToken = fetchToken()
            if (newToken != null && !StringUtils.isEmpty(newToken)) {
                Logger4.d("RefreshableToken", "refreshTokenSync(), new token loaded")
                token = newToken
                lastRefreshTime = System.currentTimeMillis()
                // the map's tiles were loaded with the old token: draw them again
                MapContent.instance().clearCache()
            }
            isRefreshing = false
        }
    }

    // Refreshable once less than 30 s of the token's lifetime remain and no refresh is running
    private fun isRefreshable(): Boolean {
        val time = System.currentTimeMillis()
        val lastRefresh = lastRefreshTime
        return (maxAge - (time - lastRefresh)) < 30000 && !isRefreshing
    }
}
