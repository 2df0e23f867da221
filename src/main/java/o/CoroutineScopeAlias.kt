/*
 * A CoroutineScope under another name, adding no members of its own.
 */
package o

import kotlinx.coroutines.CoroutineScope

interface CoroutineScopeAlias : CoroutineScope
