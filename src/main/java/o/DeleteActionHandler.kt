/*
 * Click callback that removes its device from SensorRegistry.
 */
package o

import app.SensorInfo
import app.SensorRegistry

internal class DeleteActionHandler(
    private val device: SensorInfo
) : () -> Unit {

    override fun invoke() {
        SensorRegistry.removeSensor(device)
    }
}
