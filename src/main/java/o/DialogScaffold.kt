package o

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Layout of a dialog: [topBar] above, the scrolling [content] in the middle, [bottomBar] (its
 * buttons) below. [content] gets the [scrollState] it scrolls with, the padding of its content
 * and the padding the bars take.
 */
@Composable
fun DialogScaffold(
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable (ScrollState, PaddingValues, PaddingValues) -> Unit
) {
    Column(Modifier.fillMaxWidth()) {
        topBar()
        Box(Modifier.weight(1f, fill = false)) {
            content(scrollState, PaddingValues(horizontal = 8.dp), PaddingValues(0.dp))
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
            bottomBar()
        }
    }
}
