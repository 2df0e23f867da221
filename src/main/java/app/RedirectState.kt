package app

/**
 * Indicate state of redirect handling.
 */
internal enum class RedirectState {
    /** No redirection was done. */
    None,

    /** Redirection was cancelled. */
    Cancelled,

    /** We got redirection and we will follow it. */
    Redirected,

    /** We got redirection, and we will not follow it. */
    RedirectCancelled
}
