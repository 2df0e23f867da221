package o

import android.content.Intent
import stubs.cloudauth.AuthParams
import stubs.cloudauth.Host
import stubs.cloudauth.PkceManager
import stubs.cloudauth.RequestConfig
import stubs.cloudauth.TokenAccessType

class AuthSession {
    data class State(
        val mHost: Host? = null,
        val result: Intent? = null,
        val mPKCEManager: PkceManager = PkceManager(),
        var mAuthStateNonce: String? = null,
        val mAppKey: String? = null,
        val mApiType: String? = null,
        val mDesiredUid: String? = null,
        val mAlreadyAuthedUids: List<String> = kotlin.collections.emptyList(),
        val mSessionId: String? = null,
        val mTokenAccessType: TokenAccessType? = null,
        val mRequestConfig: RequestConfig? = null,
        val mScope: String? = null,
        val mIncludeGrantedScopes: OwnerType? = null
    ) {
        companion object Factory {
            fun fromParams(params: AuthParams?): State {
                // A null params or null uid list gives an empty list, so mAlreadyAuthedUids is
                // never null.
                val arrayList = params?.alreadyAuthedUids ?: kotlin.collections.emptyList()
                return State(params?.host, mAppKey = params?.appKey, mApiType = params?.apiType, mDesiredUid = params?.desiredUid, mAlreadyAuthedUids = arrayList, mSessionId = params?.sessionId, mTokenAccessType = params?.tokenAccessType, mRequestConfig = params?.requestConfig, mScope = params?.scope, mIncludeGrantedScopes = params?.includeGrantedScopes)
            }
        }
    }

    companion object {
        /**
         * Process-wide state shared by every caller. Only one auth flow is held at a time, so a
         * second set() replaces the first.
         */
        private var resultPending = false
        private var currentState = State()

        val state: State
            get() = currentState

        val isResultPending: Boolean
            get() = resultPending

        /**
         * Marks a result as pending and swaps in the whole State together. clear() undoes both.
         */
        fun set(receiver: State) {
            resultPending = true
            currentState = receiver
        }

        fun clear() {
            resultPending = false
            // A fresh State also builds a new PkceManager, so the previous one is dropped.
            currentState = State()
        }
    }
}
