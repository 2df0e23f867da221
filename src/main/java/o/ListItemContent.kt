package o

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ListItemContent(
    private val items: List<Reflector>,
    private val allItems: List<Reflector>,
    private val itemHeight: Float,
    private val dividerHeight: Float,
    private val fragment: CorrectionInfo
) : (setNestedScrollingEnabled, Int, Composer, Int) -> Unit {

    override fun invoke(itemsScope: setNestedScrollingEnabled, index: Int, refresh: Composer, value: Int) {
        var dirty = if ((value and 0xe) == 0) {
            (if (refresh.RemoteActionCompatParcelizer(itemsScope)) 4 else 2) or value
        } else {
            value
        }
        // The index slot (0x70) is filled as 32 or 16 from refresh.read(index), unless the caller
        // already set it.
        if ((value and 0x70) == 0) {
            dirty = dirty or (if (refresh.read(index)) 32 else 16)
        }
        if ((dirty and 0x2db) == 146 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        val item = items[index]
        // masked holds only the 0xe and 0x70 bits of dirty.
        val masked = (dirty and 0xe) or (dirty and 0x70)
        val changed = (masked and 0xe) or ((masked shr 3) and 0x70)

        // display item
        fragment.DeviceItem(
            itemsScope,
            item,
            refresh,
            (changed and 0xe) or 0x200 or (Reflector.`MediaBrowserCompat$CustomActionResultReceiver` shl 3) or (changed and 0x70)
        )

        // check if show divider
        if (index < allItems.lastIndex) {
            WebMessagePayloadBoundaryInterface.write(
                consumeStableInsets.read(Modifier, itemHeight, 0.0f, dividerHeight, 0.0f, 10, null),
                refresh,
                0,
                0
            )
        }
    }
}
