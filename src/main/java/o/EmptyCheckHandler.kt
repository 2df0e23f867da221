/*
 * Draws the trailing slot of the clear-selection item. It shows a check icon only while the
 * selection is null, so that item reads as the chosen one when no device is selected.
 */
package o

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import app.SensorInfo
import lib.UiComposer

internal class EmptyCheckHandler(
    private val items: State<SensorInfo?>
) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(rowScope: RowScope, refresh: Composer, value: Int) {
        // Skips when bit 4 is set, bits 0 and 6 are clear, and the composer is skipping.
        if ((value and 0x51) == 16 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }

        if (items.value == null) {
            UiComposer(refresh).call { Icon(Icons.Filled.Check, null) }
        }
    }
}
