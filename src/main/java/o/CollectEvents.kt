package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Hands each event [viewModel] sends (BaseViewModel.sendEvent) to [onEvent] while the screen is
 * composed.
 */
@Composable
fun CollectEvents(viewModel: BaseViewModel, onEvent: (Any) -> Unit) {
    LaunchedEffect(viewModel) {
        viewModel.events.collect { onEvent(it) }
    }
}
