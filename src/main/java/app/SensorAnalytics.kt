package app

import android.os.Bundle

internal object SensorAnalytics {

    /**
     * Log sensor usage to analytics.
     * @param sensor current sensor for logging.
     */
    fun logSensorUsed(sensor: SensorDevice) {
        // Event name and keys are fixed; only the sensor type name and brand vary.
        val bundle = Bundle().apply {
            putString("item_name", sensor.type.name)
            putString("item_brand", sensor.brand)
        }
        AnalyticsTracker.logEvent("senV2_sensor_used", bundle)
    }

}
