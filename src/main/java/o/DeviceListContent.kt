/*
 * Builds the device list. The first entry is a fixed item drawn by DeviceListItemsContent. It is
 * followed by one row per device, drawn by ListItemContent. The device list is read once, when
 * this builder runs, and that one list gives both the row count and the rows' data.
 */
package o

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp
import app.SensorInfo

internal class DeviceListContent(
    private val fragment: CorrectionInfo,
    private val devices: State<List<SensorInfo>>
) : (LazyListScope) -> Unit {

    override fun invoke(localLogic: LazyListScope) {
        val fixedItems = composableLambdaInstance(488391648, true, DeviceListItemsContent(fragment, devices))
        // The fixed item has neither a key nor a content type.
        localLogic.item(
            null,
            null
        ) { fixedItems(this, currentComposer, 0) }

        // fill device into list
        val list = devices.value
        // Both values are Dp, so they are not raw pixels.
        val itemHeight = Dp(72.0f)
        val dividerHeight = Dp(16.0f)
        val rows = composableLambdaInstance(
            -1091073711,
            true,
            ListItemContent(list, list, itemHeight, dividerHeight, fragment)
        )
        // The third argument is the content type. ListItemsGetter returns null for every index, so
        // all rows share one type.
        localLogic.items(
            list.size,
            null,
            ListItemsGetter(list)
        ) { index -> rows(this, index, currentComposer, 0) }
    }
}
