package app

import o.SensorFeatureCatalog

/**
 * The built-in dashboard fields under the names [DashboardItems] calls them: the fields of
 * [SensorFeatureCatalog], group by group in the same order (GNSS, live sensor values, track
 * values); the GNSS quality is the one no list shows, humidity and the two power values the
 * ones shown on a resource switch.
 */
object FieldRegistry {

    object Fields {
        fun gpsField() = SensorFeatureCatalog.altitude
        fun optionalGpsField() = SensorFeatureCatalog.depth
        fun secondGpsField() = SensorFeatureCatalog.gnssAccuracyHor
        fun verticalAccuracyField() = SensorFeatureCatalog.gnssAccuracyVer
        fun firstDopField() = SensorFeatureCatalog.gnssHdop
        fun thirdDopField() = SensorFeatureCatalog.gnssPdop
        fun secondDopField() = SensorFeatureCatalog.gnssVdop
        fun unlistedField() = SensorFeatureCatalog.gnssQuality
        fun seventhSensorField() = SensorFeatureCatalog.assistMode
        fun sixthSensorField() = SensorFeatureCatalog.bicycleBattery
        fun secondSensorField() = SensorFeatureCatalog.cadence
        fun firstSensorField() = SensorFeatureCatalog.varHeartRate
        fun humidityField() = SensorFeatureCatalog.humidity
        fun powerMeterField() = SensorFeatureCatalog.power
        fun secondPowerMeterField() = SensorFeatureCatalog.power3sec
        fun thirdSensorField() = SensorFeatureCatalog.speed
        fun fourthSensorField() = SensorFeatureCatalog.stridesLabel
        fun fifthSensorField() = SensorFeatureCatalog.temperature
        fun firstTrackField() = SensorFeatureCatalog.heartRateAvg
        fun secondTrackField() = SensorFeatureCatalog.heartRateMax
        fun firstProTrackField() = SensorFeatureCatalog.powerAvg
        fun secondProTrackField() = SensorFeatureCatalog.powerMax
        fun thirdProTrackField() = SensorFeatureCatalog.temperatureMin
        fun fourthProTrackField() = SensorFeatureCatalog.temperatureMax
    }
}
