package o

import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Emits the fixed items first, then one row per device. devices is read once per call.
 */
internal class DeviceListContent(
    private val fragment: CorrectionInfo,
    private val devices: setKeyline<List<Reflector>>
) : (markState) -> Unit {

    override fun invoke(localLogic: markState) {
        getView.read(
            localLogic,
            null,
            null,
            composableLambdaInstance(488391648, true, DeviceListItemsContent(fragment, devices)),
            3,
            null
        )

        // fill device into list
        val list = devices.IconCompatParcelizer()
        // Both values pass through setFitBars, so they are not raw pixels.
        val itemHeight = setFitBars.IconCompatParcelizer(72.0f)
        val dividerHeight = setFitBars.IconCompatParcelizer(16.0f)
        localLogic.IconCompatParcelizer(
            list.size,
            null,
            ListItemsGetter(list),
            composableLambdaInstance(
                -1091073711,
                true,
                ListItemContent(list, list, itemHeight, dividerHeight, fragment)
            )
        )
    }
}
