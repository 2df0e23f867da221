/*
 * Turns a BLE characteristic payload, decoded as UTF-8 text, into MapFilter updates. The three
 * readings come straight from that filter. The filter's onUpdated calls notifyUpdated, so each
 * parsed change propagates through this object.
 */
package app

import android.bluetooth.BluetoothGattCharacteristic

class Composite(address: Config) :
    TemplateEngine(address), EnvironmentFilter {

    /**
     * Anonymous subclass whose only job is forwarding update notifications to the enclosing
     * Composite.
     */
    private val filter = object : MapFilter() {
        override fun onUpdated() {
            this@Composite.notifyUpdated()
        }
    }

    override fun identity() = filter.identity()

    override fun cycleStrategy() = filter.cycleStrategy()

    override fun readGraph() = filter.readGraph()

    /**
     * Listed as cycleStrategy, readGraph, identity; anything reading these by position relies on
     * this order.
     */
    override fun readings(): Array<Reading<*>> {
        return arrayOf(
            cycleStrategy(),
            readGraph(),
            identity())
    }

    override fun characteristics() =
        arrayOf(BleProfile.Characteristic.GENERIC_DATA)

    override fun handleCharacteristic(
        characteristic: BluetoothGattCharacteristic): Boolean {
        // Only GENERIC_DATA is consumed. Any other characteristic returns false, reporting it as
        // not handled.
        if (characteristic.uuid == BleProfile.Characteristic.GENERIC_DATA.uuid() ) {
            val value = characteristic.value
            val resp = String(value, Charsets.UTF_8)

            filter.parse(resp)

            return true
        }
        return false
    }
}
