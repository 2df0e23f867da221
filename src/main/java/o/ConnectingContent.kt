/*
 * Draws the headline of a device row, which is the device's display name as plain text, unless the
 * changed flags and a skipping composer let it skip.
 */
package o

import androidx.compose.runtime.Composer
import app.SensorInfo
import lib.UiComposer

internal class ConnectingContent(
    private val device: SensorInfo
) : (Composer, Int) -> Unit {

    override fun invoke(refresh: Composer, value: Int) {
        if ((value and 0xb) == 2 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }
        UiComposer(refresh).call {
            Text(UiText.Plain(device.displayName()))
        }
    }
}
