package app

import java.util.concurrent.CancellationException

/**
 * The cause with which a [ScopeCanceller] cancels its scope once the owner stops.
 */
class ScopeClosedException : CancellationException("scope closed: its owner stopped")
