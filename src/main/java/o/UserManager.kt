/*
 * Coordinates the current user. It starts the account activity for auth or logout and turns portal
 * redirect links into auth requests. It also keeps the logged-in user both in memory and in an
 * encoded preference. setUser writes both stores and posts an EventBus event. The user getter
 * reads memory first, then rebuilds the user from the preference and, when the module check
 * passes, cross-checks Firebase. If no Firebase user exists, the getter calls signOut, which is
 * simply setUser(null).
 */
package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dradenia.locus.core.R
import com.google.firebase.auth.FirebaseAuth
import o.HttpUrl.Companion.toHttpUrlOrNull
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Simple object for access and other methods regarding
 * user interaction.
 */
class UserManager {

    companion object {

        /** Shared lock object. */
        val lock = Any()

        /* REQUEST TYPES */

        const val REQUEST_TYPE_AUTH = 0
        /**
         * Both request types are sent as the taskType extra: 0 for auth, 1 for logout.
         */
        const val REQUEST_TYPE_LOGOUT = 1

        /* SETTINGS */

        // actual preferences
        private val preference: EncodedTextPreference = EncodedTextPreference(
                ResourceUtils.getString(R.string.KEY_S_LOCUS_WORLD_USER),
                "", TextEncoder.instance())

        /** Cached current logged in user. */
        private var cachedUser: UserInfo? = null

        /**
         * Start authentication process.
         */
        fun startAuth(context: Activity, requestCode: Int, uid: String? = null,
                email: String? = null) {
            val logger = LogCategory.default
            // The debug message is formatted only when the default category's minimum priority is
            // at or below DEBUG.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "startAuth($context, $requestCode, $uid, $email)")
            }

            with(Intent(context, UserAccountActivity::class.java)) {
                // The caller's request code travels as the requestId extra, because the activity
                // itself is started with -1.
                putExtra("taskType", REQUEST_TYPE_AUTH)
                putExtra("requestId", requestCode)
                // uid and email are added only when non-null; handleRedirect passes at most one of
                // them.
                uid?.let { putExtra("uid", it) }
                email?.let { putExtra("email", it) }

                // request code -1, no result is delivered back
                context.startActivityForResult(this, -1, null)
            }
        }

        /**
         * Start logout process.
         */
        fun startLogout(context: Activity, requestCode: Int) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "startLogout($context, $requestCode)")
            }

            with(Intent(context, UserAccountActivity::class.java)) {
                putExtra("taskType", REQUEST_TYPE_LOGOUT)
                putExtra("requestId", requestCode)

                // request code -1, no result is delivered back
                context.startActivityForResult(this, -1, null)
            }
        }

        fun handleRedirect(context: Activity, data: Uri): Boolean {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "handleRedirect($context, $data)")
            }

            val text = data.toString()
            // Any URI with the portal prefix is claimed and returns true, even when it fails to
            // parse or its first path segment is neither verify nor reset.
            if (text.startsWith("https://www.portal.example")) {
                data.toString().toHttpUrlOrNull()?.let { url ->
                    url.pathSegments?.let {
                        val action = it.firstOrNull()
                        // For example, a path starting with verify and carrying uid and requestId
                        // queries starts auth with that uid, while reset passes the email query
                        // instead.
                        if (action == "verify") {
                            startAuth(
                                    context = context,
                                    requestCode = IntParser.parse(url.queryParameter("requestId")),
                                    uid = url.queryParameter("uid")
                            )
                        } else if (action == "reset") {
                            startAuth(
                                    context = context,
                                    requestCode = IntParser.parse(url.queryParameter("requestId")),
                                    email = url.queryParameter("email")
                            )
                        }
                    }
                }

                return true
            }

            // URIs without the portal prefix are not handled here.
            return false
        }

        /**
         * Store user object into preference.
         * @param userInfo user to store or null if user should be deleted.
         */
        fun setUser(userInfo: UserInfo?) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "setUser($userInfo)")
            }

            // The memory cache is set first, so afterwards the getter returns a non-null user
            // directly without touching the preference.
            cachedUser = userInfo

            AesKeyHelper.init()

            // update preferences
            if (userInfo == null) {
                // remove user data
                preference.setValue("")

                // post event info
                EventBus.getDefault().post(ActionEvents.UserRemoved())

            } else {
                // we have user, update existing value
                val value = userInfo.profile.key

                with (preference) {
                    // Only profile.key is persisted; the getter later parses this stored text as
                    // JSON into a new UserInfo.
                    setValue(value)
                }

                // Listeners receive UserSet only after the preference has been written.
                EventBus.getDefault().post(ActionEvents.UserSet(userInfo))
            }
        }

        /**
         * Get currently logged in user.
         * @return current user.
         */
        val user: UserInfo?
            get() {
                // return existing user
                cachedUser?.let {
                    // A non-null memory cache skips every preference and Firebase check.
                    return it
                }

                // check if we have reference to user in cache
                val cache = preference.resolveValue()
                // No valid stored text means no user; nothing is cached, so the next call reads
                // the preference again.
                if (!StringValidator.isValid(cache)) {
                    return null
                }

                // we have minimal cache, create user
                val cUser = UserInfo()
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "getUser(), loading user from cache")
                }
                // Unparseable JSON falls back to an empty ValueMap, so a UserInfo is still
                // produced.
                cUser.setValues(JsonParser.parse(cache) ?: ValueMap())
                // Firebase is consulted only when the module check passes; otherwise the user
                // built from the preference alone is cached and returned.
                if (ModuleInfo.isAvailable(AppState.context)) {
                    // check if user is still available over Firebase
                    if (FirebaseAuth.getInstance().currentUser == null) {
                        // Firebase user is missing, user is not currently logged in
                        val warnLogger = LogCategory.default
                        if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(warnLogger, null),
                                    "getUser(), cache user, but no reference in Firebase, clearing")
                        }
                        // signOut clears the memory cache, empties the preference and posts
                        // UserRemoved before null is returned.
                        signOut()
                        return null
                    }
                    val fUser = FirebaseAuth.getInstance().currentUser!!
                    // user is logged in, refresh data
                    val firebaseLogger = LogCategory.default
                    if (firebaseLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(firebaseLogger, null),
                                "getUser(), loading fresh data from Firebase")
                    }
                    // The user rebuilt from the preference is loaded from the Firebase user before
                    // being cached.
                    cUser.load(fUser, false)
                }

                // save data
                cachedUser = cUser

                // return user
                return cUser
            }

        /**
         * This logs out locally only: it goes through setUser(null) and does not start the logout
         * activity.
         */
        fun signOut() {
            // simply propagate "null" value
            setUser(null)
        }
    }
}
