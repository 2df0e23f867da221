/*
 * Draws the trailing slot of a device row. A check icon appears when this row's device is the
 * selected one. It is followed by an overflow button whose menu has edit and delete actions bound
 * to the device. Edit opens the device's settings dialog through EditActionHandler, and delete
 * removes it from SensorRegistry through DeleteActionHandler.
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

internal class MenuItemsBuilder(
    private val device: SensorInfo,
    private val items: State<SensorInfo?>,
    private val fragment: CorrectionInfo
) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(
        rowScope: RowScope,
        refresh: Composer,
        value: Int
    ) {
        // 0x51 masks bits 0, 4 and 6. Skipping needs exactly bit 4 (16) and a skipping composer.
        if ((value and 0x51) == 16 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }

        // indicator for the selected device
        refresh.startReplaceGroup(-777919137)
        // With no selection, no check is drawn.
        val selected = items.value
        // Devices are matched by id, not by reference.
        if (selected != null && selected.id == device.id) {
            UiComposer(refresh).call { Icon(Icons.Filled.Check, null) }
        }
        // This closes the group opened before the selection check; both branches reach it, because
        // no return lies between the two calls.
        refresh.endReplaceGroup()

        // prepare menu items
        val icon = UiIcon.Tinted(
            com.dradenia.locus.core.gis.R.drawable.ic_more_ver
        )
        // The menu is rebuilt on every run, and its handlers capture this fragment and device.
        val menuItems = listOf(
            MenuItem.Action(
                com.dradenia.locus.core.gis.R.drawable.ic_edit,
                UiText.Resource(com.dradenia.locus.core.gis.R.string.edit),
                EditActionHandler(fragment, device)
            ),
            MenuItem.Action(
                com.dradenia.locus.core.R.drawable.ic_delete_outline,
                UiText.Resource(com.dradenia.locus.core.gis.R.string.delete),
                DeleteActionHandler(device)
            )
        )
        UiComposer(refresh).call {
            MenuButton(
                icon,
                menuItems
            )
        }
    }
}
