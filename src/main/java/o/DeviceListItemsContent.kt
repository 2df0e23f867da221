/*
 * Draws the fixed first entry of the list. It fills the scope slot of the changed flags, then
 * draws the fragment's clear-selection item. When at least one device exists, it adds a divider
 * below that item.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import app.SensorInfo
import lib.UiComposer

internal class DeviceListItemsContent(
    private val fragment: CorrectionInfo,
    private val devices: State<List<SensorInfo>>
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(itemsScope: LazyItemScope, refresh: Composer, value: Int) {
        var dirty = value
        if ((dirty and 0xe) == 0) {
            dirty = dirty or (if (refresh.changed(itemsScope)) 4 else 2)
        }
        // 0x5b masks bits 0, 1, 3, 4 and 6. The value 18 (2 + 16) together with a skipping
        // composer skips everything.
        if ((dirty and 0x5b) == 18 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        // Only the scope slot is passed on, with 0x40 added; for example, dirty 0x14 gives 0x44.
        fragment.write(itemsScope, refresh, (dirty and 0xe) or 0x40)

        // With an empty device list, no divider follows the clear-selection item.
        if (!devices.value.isEmpty()) {
            UiComposer(refresh).call { HorizontalDivider() }
        }
    }
}
