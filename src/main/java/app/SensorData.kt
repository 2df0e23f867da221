package app

/**
 * Result of reading one message of a sensor: [result] is 0 with a [reading], negative when the
 * message held no reading.
 */
class SensorData private constructor(val result: Int, val reading: ReadingSocketConnection.Reading?) {

    fun isValid(): Boolean = result >= 0 && reading != null

    override fun toString(): String = "SensorData($result, $reading)"

    companion object {
        /** Data without a reading, [result] tells why. */
        fun create(result: Int): SensorData = SensorData(result, null)

        /** Data of one [reading]. */
        fun create(reading: ReadingSocketConnection.Reading): SensorData = SensorData(0, reading)
    }
}
