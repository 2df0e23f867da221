package o

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon of [icon], centred in the 48 dp square of an icon button.
 */
@Composable
fun IconButton(icon: IconSpec) {
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        icon.draw()
    }
}
