package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Hands each event [model] sends ([BaseViewModel.sendEvent]) to [onEvent] while in composition. */
@Composable
fun ObserveEvents(model: BaseViewModel, onEvent: (Any) -> Unit) {
    LaunchedEffect(model) {
        model.events.collect { onEvent(it) }
    }
}
