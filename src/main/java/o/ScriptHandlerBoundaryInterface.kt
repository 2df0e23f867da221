package o

object ScriptHandlerBoundaryInterface {

    @JvmStatic
    fun collectFlow(
        source: EventSource,
        onEvent: (Event) -> Unit,
        tracker: GroupTracker,
        i: Int,
    ) {
        val started = tracker.withFlags(-787942530)

        Effects.launch(Unit, { source.events().collect(EventForwarder(onEvent)) }, started, 70)

        // On restart it calls itself again with the same source and handler, setting bit 1 of i.
        started.endGroup()?.onRestart { restarted, _ ->
            collectFlow(source, onEvent, restarted, ChangeFlags.withFlag(i or 1))
        }
    }
}
