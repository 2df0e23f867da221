/*
 * A singleton that routes result reads to one RequestState, so all callers share its cached
 * holder.
 */
package app

import androidx.compose.runtime.State

object SharedLoginMethodHandler : LoginMethodHandler {
    private var delegate: LoginMethodHandler = RequestState()

    override val result: State<Boolean>
        get() = delegate.result
}
