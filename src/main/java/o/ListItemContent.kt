/*
 * Draws one device row. It completes the scope and index slots of the changed flags and draws the
 * fragment's DeviceItem for items[index]. It then adds an inset divider below each row except the
 * last one of allItems.
 */
package o

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import app.SensorInfo
import lib.UiComposer
import androidx.compose.ui.Modifier

class ListItemContent(
    private val items: List<SensorInfo>,
    private val allItems: List<SensorInfo>,
    private val itemHeight: Dp,
    private val dividerHeight: Dp,
    private val fragment: CorrectionInfo
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(itemsScope: LazyItemScope, index: Int, refresh: Composer, value: Int) {
        var dirty = if ((value and 0xe) == 0) {
            (if (refresh.changed(itemsScope)) 4 else 2) or value
        } else {
            value
        }
        // The index slot (0x70) is filled as 32 or 16 from refresh.changed(index), unless the
        // caller already set it.
        if ((value and 0x70) == 0) {
            dirty = dirty or (if (refresh.changed(index)) 32 else 16)
        }
        if ((dirty and 0x2db) == 146 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        // The index comes from the lazy list, whose count DeviceListContent took from this same
        // list.
        val item = items[index]
        // Only the scope part passes through. Dirty 0x24 gives masked 0x24, and masked shr 3 is
        // 0x4, whose 0x70 part is 0. So changed is 0x4, and DeviceItem gets 0x204.
        val masked = (dirty and 0xe) or (dirty and 0x70)
        val changed = (masked and 0xe) or ((masked shr 3) and 0x70)

        // display item
        fragment.DeviceItem(
            itemsScope,
            item,
            refresh,
            (changed and 0xe) or 0x200 or (changed and 0x70)
        )

        // check if show divider
        if (index < allItems.lastIndex) {
            // Only rows before allItems.lastIndex get a divider: with three devices, rows 0 and 1
            // do. The start inset is itemHeight and the end inset is dividerHeight.
            UiComposer(refresh).call {
                HorizontalDivider(Modifier.padding(start = itemHeight, end = dividerHeight))
            }
        }
    }
}
