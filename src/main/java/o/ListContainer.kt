package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * A scrolling list of rows that [content] adds through a [ListContainerState].
 */
@Composable
fun ListContainer(content: (ListContainerState) -> Unit) {
    LazyColumn {
        content(ListContainerState(this))
    }
}

/** The rows of a [ListContainer]. */
class ListContainerState(private val scope: LazyListScope) {

    /** A row for each of [items] (a header row as a label); a tap on a row gives it to [onClick]. */
    fun menuItems(items: List<ListItem>, onClick: (ListItem) -> Unit) {
        scope.items(items.size) { index ->
            val item = items[index]
            val title = item.getTitle(LocalContext.current)?.toString() ?: ""
            if (item.isHeader) {
                Text(title, Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
            } else {
                AppListItem(headline = { Text(title) }, modifier = Modifier.clickable(enabled = item.isEnabled) { onClick(item) })
            }
        }
    }
}
