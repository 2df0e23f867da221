package o

import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Displays switch content (toggle)
 * @param checked Whether the component is checked, or unchecked
 * @param onCheckedChange Called when the checked state of this component changes
 * @param enabled Whether this component is enabled or not
 * @param modifier Modifier applied to the component
 */
@Composable
fun ToggleBlock(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The call is positional and Switch takes modifier before enabled, so reordering these
    // arguments would swap them.
    Switch(checked, onCheckedChange, modifier, enabled)
}
