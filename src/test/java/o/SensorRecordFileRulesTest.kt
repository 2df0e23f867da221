package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The sensor data file (`SensorRecorder`, as the sensors and the GPS tracker write to it while
 * "record sensor data" is on): a header line, then one line a record, time;millis;tag;values with
 * a dot for decimals, also across separate writes; nothing with the setting off.
 */
@RunWith(RobolectricTestRunner::class)
class SensorRecordFileRulesTest {

    private fun dir() = File(AppStorage.getRootDir(), "data/sensors")

    @After
    fun tearDown() {
        HardwareButtonPrefs.recordSensors.set(false)
        dir().deleteRecursively()
    }

    @Test
    fun eachRecordIsOneLineAfterTheHeader() {
        HardwareButtonPrefs.recordSensors.set(true)
        SensorRecorder.recordPressure(1013.25f)
        SensorRecorder.flush()
        SensorRecorder.recordOrientation(10.0, -5.0, 2.5)
        SensorRecorder.flush()

        val files = dir().listFiles()!!.filter { it.name.endsWith(".data") }
        assertEquals(1, files.size)
        val lines = files[0].readText().split("\n").filter { it.isNotEmpty() }
        assertEquals(lines.toString(), 3, lines.size)
        assertTrue(lines[0], lines[0].startsWith("SENSORS, VERSION 1.0, "))
        val pressure = lines[1].split(";")
        assertEquals(listOf("SI_PR", "1013.2500"), pressure.subList(2, 4))
        assertTrue(pressure[1].toLong() > 0)
        assertEquals(listOf("SI_RO", "10.000", "-5.000", "2.500"), lines[2].split(";").subList(2, 6))
    }

    @Test
    fun nothingIsWrittenWithTheSettingOff() {
        HardwareButtonPrefs.recordSensors.set(false)
        SensorRecorder.recordPressure(1000f)
        SensorRecorder.flush()
        assertTrue(dir().listFiles().isNullOrEmpty())
    }
}
