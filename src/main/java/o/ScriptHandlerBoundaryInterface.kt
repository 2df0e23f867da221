/*
 * Inside a restart group, launches a one-time effect that collects the source's events into the
 * callback, and registers itself to run again on recomposition.
 */
package o

import androidx.compose.runtime.LaunchedEffect
import lib.ChangedFlags as ChangeFlags
import lib.UiComposer as GroupTracker
import o.BaseViewModel as EventSource

object ScriptHandlerBoundaryInterface {

    @JvmStatic
    fun collectFlow(
        source: EventSource,
        onEvent: (Any) -> Unit,
        tracker: GroupTracker,
        i: Int,
    ) {
        val started = tracker.startRestartGroup(-787942530)

        started.call { LaunchedEffect(Unit) { source.events.collect(EventForwarder(onEvent)) } }

        // On restart the function calls itself with the new composer and the flags with the lowest
        // bit set.
        started.endRestartGroup()?.updateScope { restarted, _ ->
            collectFlow(source, onEvent, restarted, ChangeFlags.update(i or 1))
        }
    }
}
