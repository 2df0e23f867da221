package app

import android.bluetooth.BluetoothSocket
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * Connection to a sensor that sends its readings as text, one reading a line: up to four values
 * separated by commas ("72,85,12.5,210"); a value left out or not a number reads as 0.
 */
abstract class ReadingSocketConnection(listener: ConnectionListener, socket: BluetoothSocket) :
    SocketConnection(listener, socket) {

    /**
     * One reading of the sensor.
     */
    class Reading(private val first: Int, private val second: Int,
                  private val third: Float, private val fourth: Int) {
        fun getFirst(): Int = first
        fun getSecond(): Int = second
        fun getThird(): Float = third
        fun getFourth(): Int = fourth

        companion object {
            fun parse(line: String): Reading {
                val v = line.trim().split(',').map { it.trim() }
                return Reading(
                    v.getOrNull(0)?.toIntOrNull() ?: 0,
                    v.getOrNull(1)?.toIntOrNull() ?: 0,
                    v.getOrNull(2)?.toFloatOrNull() ?: 0f,
                    v.getOrNull(3)?.toIntOrNull() ?: 0)
            }
        }
    }

    abstract fun onReading(reading: Reading)

    override fun readData() {
        val reader = BufferedReader(InputStreamReader(input ?: return, StandardCharsets.US_ASCII))
        while (!isCancelled) {
            val line = reader.readLine() ?: return
            if (line.isBlank()) continue
            onReading(Reading.parse(line))
        }
    }
}
