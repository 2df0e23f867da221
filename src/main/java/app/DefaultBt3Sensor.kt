/*
 * A concrete Bt3Sensor whose connection copies each reading from its socket into four properties
 * and then calls notifyPropertiesChanged; getProperties exposes the same property objects that the
 * connection records into.
 */
package app

import android.bluetooth.BluetoothSocket

/**
 * Bt3 sensor that exposes the values read from its socket as properties.
 */
class DefaultBt3Sensor(sensorContext: SensorContext) :
    Bt3Sensor(sensorContext) {
    private val primaryValue = PrimaryValueProperty()
    private val secondaryValue = SecondaryValueProperty(false)
    private val decimalValue = DecimalValueProperty(false)

    override fun getProperties(): Array<SensorProperty<*>> {
        return arrayOf(primaryValue, secondaryValue, decimalValue, auxiliaryValueProperty())
    }

    /**
     * Called from connected() with the freshly connected socket; each call builds a new connection
     * bound to this sensor.
     */
    override fun createConnection(socket: BluetoothSocket): SocketConnection {
        return SocketConnectionImpl(this, socket)
    }

    /**
     * A nested, not inner, class, so it holds the sensor explicitly in outer in order to reach its
     * properties.
     */
    private class SocketConnectionImpl(
        private val outer: DefaultBt3Sensor,
        socket: BluetoothSocket
    ) :
        ReadingSocketConnection(
            outer,
            socket
        ) {
        /**
         * Each value is recorded only when it is nonzero or positive. For example, a reading of
         * (0, 5, 0f, -1) records only 5 into secondaryValue, but notifyPropertiesChanged is still
         * called.
         */
        override fun onReading(reading: ReadingSocketConnection.Reading) {
            if (reading.getFirst() != 0) {
                outer.primaryValue.record(reading.getFirst())
            }
            if (reading.getSecond() > 0) {
                outer.secondaryValue.record(reading.getSecond())
            }
            if (reading.getThird() > 0f) {
                outer.decimalValue.record(reading.getThird())
            }
            if (reading.getFourth() > 0) {
                outer.auxiliaryValueProperty().record(reading.getFourth())
            }
            outer.notifyPropertiesChanged()
        }
    }
}
