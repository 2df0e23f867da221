package o

/**
 * Triggers load or get of ID token for specified request. When we cannot
 * access FIREBASE (no user or no token task) we try to get token
 * through REST.
 *
 * @param forceRefresh      force refresh of token
 * @param callback          callback with results
 */
fun TokenRequest.getIdToken(forceRefresh: Boolean, callback: Callback<in String> ) {
    // check if we already have a token in data
    if (hasText(token)
        && expiresAt > System.currentTimeMillis()
        && !forceRefresh
    ) {
        // A stored token is reused only when it is non-blank, not yet expired and no refresh is
        // forced; this path returns before the monitor is touched.
        callback.onSuccess(token)
        return
    }

    try {

        // callbacks notify this monitor once the token request is finished
        synchronized(TokenCache.monitor()) {
            // The monitor is held while the request starts; each callback must take the same
            // monitor to notify, so it can only do so once wait() below releases it.
            var done = false
            val task = getUser()?.getIdToken(forceRefresh)?.let { tokenTask ->
                LL.d("getIdToken($forceRefresh, $callback), existing: ${hasText(token)}, " +
                        "expired: ${expiresAt < System.currentTimeMillis()}, starting FIREBASE")
                // A non-null task means the Firebase path owns the callback and the notify; REST
                // runs only when there is no user or no token task.
                tokenTask.continueWith { result ->
                    handleTokenTask(this, callback, result)
                    synchronized(TokenCache.monitor()) {
                        done = true
                        TokenCache.monitor().notifyAll()
                    }
                }
            }

            // try to load the token using REST API call
            if (task == null) {
                LL.d("getIdToken(), starting REST")
                RestTokenFetcher.fetch(this, object : Callback<TokenRequest> {
                    override fun onSuccess(value: TokenRequest) {
                        // Reports the token stored on this request rather than reading it from
                        // value.
                        callback.onSuccess(this@getIdToken.token)
                        // release original thread
                        synchronized(TokenCache.monitor()) {
                            done = true
                            TokenCache.monitor()
                                .notifyAll()
                        }
                    }

                    override fun onFailure(error: ErrorResult) {
                        callback.onFailure(ErrorResult(11305).apply {
                            message = "T:Unable to obtain token (REST)\n${error.message}"
                        })
                        // release original thread
                        synchronized(TokenCache.monitor()) {
                            done = true
                            TokenCache.monitor()
                                .notifyAll()
                        }
                    }
                })
            }

            // wait for callback
            try {
                // Blocks until this request's callback has finished. An interrupt keeps the
                // interrupt status and is reported as a failure; any other exception ends the wait silently.
                while (!done) {
                    TokenCache.monitor()
                        .wait()
                }
            } catch (ex: InterruptedException) {
                Thread.currentThread().interrupt()
                throw ex
            } catch (ex: Exception) {
            }
        }

    } catch (ex: Exception) {
        // just in case we will catch crash caused by mFirebase
        LL.e(ex, "getIdToken()")
        // Any exception while starting or waiting is reported with the same error code as the
        // other failures.
        callback.onFailure(ErrorResult(11305).apply {
            message = "T:Exception during load of token"
            exception = ex
        })
    }
}

/**
 * Handle result of default Firebase getToken task.
 */
private fun handleTokenTask(
    request: TokenRequest,
    callback: Callback<in String>,
    task: Task<*>
) {
    LL.d("getIdToken(), task success: ${task.isSuccessful}")

    if (task.isSuccessful) {
        // Missing claims leave an empty token.
        request.token = (task.result as IdTokenClaims?)?.token ?: ""
        // Stores expiration (seconds) in milliseconds, e.g. 3600 s gives 3_600_000. Null claims give
        // 0, which the check at the top treats as expired.
        request.expiresAt = when (val tokenHashMap = task.getResult() as IdTokenClaims?) {
            null -> 0
            else -> tokenHashMap.expiration * 1000L
        }
        // check if we have found cached item
        if (TokenCache.cached == request) {
            TokenCache.store(request)
        }
        callback.onSuccess(request.token)
    } else {
        callback.onFailure(ErrorResult(11305).apply {
            exception = task.exception
        })
    }

    // release original thread
    synchronized(TokenCache.monitor()) {
        // Runs after the callback on both branches, so the caller sees the result once the waiting
        // thread resumes.
        TokenCache.monitor().notify()
    }
}

/**
 * Alternative version of token load when we want to wait for result.
 *
 * @param forceRefresh      force refresh of token
 * @return                  loaded token or `null`
 */
fun TokenRequest.getIdToken(forceRefresh: Boolean = false): String? {
    // Only set when the first function invokes the callback before it returns. On failure the
    // result stays null.
    var result: String? = null
    getIdToken(forceRefresh, object : Callback<String> {
        override fun onSuccess(value: String) {
            LL.d("onSuccess($value)")
            result = value
        }

        override fun onFailure(error: ErrorResult) {
            LL.w("onFailed($error)")
        }
    })
    return result
}
