package o

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

/**
 * Features of the device the app runs on.
 */
object DeviceFeatures {

    /**
     * `true` if the device can tell its heading: it has a rotation vector sensor, or both an
     * accelerometer and a magnetic field sensor.
     */
    @JvmStatic
    fun isHeadingAvailable(): Boolean {
        val sm = AppContext.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            ?: return false
        return sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null ||
            (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
                sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
    }
}
