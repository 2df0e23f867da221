package o

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * What a list shows while it is empty: [icon], [title] and a hint [text].
 */
@Composable
fun EmptyState(icon: UiIcon, title: UiText, text: UiText, modifier: () -> Modifier = { Modifier }) {
    Column(
        modifier().fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        icon.draw()
        Text(title.get(), style = MaterialTheme.typography.titleMedium)
        Text(text.get())
    }
}
