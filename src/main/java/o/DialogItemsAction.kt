/*
 * Draws the leading slot of a device row, which is its sensor type's icon tinted, unless the
 * changed flags allow skipping.
 */
package o

import androidx.compose.runtime.Composer
import app.SensorInfo
import lib.UiComposer

internal class DialogItemsAction(
    private val device: SensorInfo
) : (Composer, Int) -> Unit {

    override fun invoke(refresh: Composer, value: Int) {
        if ((value and 0xb) == 2 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        UiComposer(refresh).call {
            UiIcon.Tinted(device.sensorType.iconRes).draw()
        }
    }
}
