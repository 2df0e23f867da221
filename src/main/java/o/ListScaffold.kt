package o

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/**
 * Screen with a [topBar], a [floatingButton] and a list; [content] gets the [listState], the
 * padding of the list's content and the padding the bars take.
 */
@Composable
fun ListScaffold(
    topBar: @Composable () -> Unit,
    floatingButton: @Composable () -> Unit = {},
    listState: LazyListState,
    content: @Composable (LazyListState, PaddingValues, PaddingValues) -> Unit
) {
    Scaffold(topBar = topBar, floatingActionButton = floatingButton) { padding ->
        content(listState, padding, padding)
    }
}
