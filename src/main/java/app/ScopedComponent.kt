package app

import kotlinx.coroutines.CoroutineScope

/**
 * Serves as a scope for coroutines.
 */
abstract class ScopedComponent : CoroutineScope
