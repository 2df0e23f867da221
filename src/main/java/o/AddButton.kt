package o

import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import com.dradenia.locus.core.R

/**
 * Floating button that adds an item.
 */
@Composable
fun AddButton(onClick: () -> Unit) {
    FloatingActionButton(onClick = onClick) {
        UiIcon.Tinted(R.drawable.ic_add).draw()
    }
}
