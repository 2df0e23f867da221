package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the component for the event, reports updates and hands the final state to the result callback.
internal suspend fun handleForecastEvent(
    scope: CoroutineScope,
    onUpdate: suspend (UpdateBlock, AckState) -> Unit,
    onResult: ((AckState) -> Unit)?,
    resetBlock: ResetBlock,
    main: ForecastEventMain
) {
    scope.launch { onLoadingStarted(resetBlock) }
    val forecastComponent = main.read()
    forecastComponent.attach()
    // the default update handler needs no notification
    if (onUpdate != read())
        scope.launch { onUpdated(onUpdate, resetBlock, forecastComponent) }
    // When this yields null, only the failure notification runs and onResult is never called.
    main.write()
        ?.let { comp ->
            comp.attach()
            scope.launch { onLoadingFinished(resetBlock) }
            // onResult is optional; without it the final state is dropped after loading finishes.
            if (onResult != null) {
                onResult.invoke(AckState.write(comp.state()))
            }
        }
        ?: run {
            scope.launch { onLoadingFailed(resetBlock) }
        }
}
