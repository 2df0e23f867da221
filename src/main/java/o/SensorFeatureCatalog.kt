/*
 * Defines a fixed catalog of sensor features as named singleton constants, each pairing a numeric
 * id with a localized label and a drawable icon. The ids fall into three bands, 1003 to 1026, 1217
 * to 1226 and 1500 to 1510, and every id here is distinct. Several features share one icon, so the
 * id, not the icon, tells features apart. Each label is fetched through ResourceUtils.get while
 * the object initializes on first access, so that lookup runs once per feature rather than on each
 * read.
 */
package o

import com.dradenia.locus.core.R

object SensorFeatureCatalog {
    /**
     * Set by hand as a fixed number rather than counted from the feature properties declared
     * below.
     */
    const val featureCount: Int = 8

    /**
     * Declaration order does not follow id order: altitude is 1003 yet sits before depth at 1026
     * and horizontal accuracy at 1004.
     */
    val altitude: SensorFeature = SensorFeature(
        id = 1003,
        label = ResourceUtils.get(R.string.altitude),
        iconId = R.drawable.ic_symbol_elevation
    )

    val depth: SensorFeature = SensorFeature(
        id = 1026,
        label = ResourceUtils.get(R.string.depth),
        iconId = R.drawable.ic_type_diving
    )

    /**
     * Horizontal and vertical accuracy use 1004 and 1009, while quality and the hdop, pdop and
     * vdop features take the run 1022 to 1025.
     */
    val gnssAccuracyHor: SensorFeature = SensorFeature(
        id = 1004,
        label = ResourceUtils.get(R.string.gnss_accuracy_hor),
        iconId = R.drawable.ic_symbol_accuracy_hor
    )

    val gnssAccuracyVer: SensorFeature = SensorFeature(
        id = 1009,
        label = ResourceUtils.get(R.string.gnss_accuracy_ver),
        iconId = R.drawable.ic_symbol_accuracy_ver
    )

    val gnssHdop: SensorFeature = SensorFeature(
        id = 1023,
        label = ResourceUtils.get(R.string.gnss_hdop),
        iconId = R.drawable.ic_symbol_gnss_hdop
    )

    val gnssPdop: SensorFeature = SensorFeature(
        id = 1024,
        label = ResourceUtils.get(R.string.gnss_pdop),
        iconId = R.drawable.ic_symbol_gnss_pdop
    )

    val gnssVdop: SensorFeature = SensorFeature(
        id = 1025,
        label = ResourceUtils.get(R.string.gnss_vdop),
        iconId = R.drawable.ic_symbol_gnss_vdop
    )

    val gnssQuality: SensorFeature = SensorFeature(
        id = 1022,
        label = ResourceUtils.get(R.string.gnss_quality),
        iconId = R.drawable.ic_symbol_gnss_quality
    )

    /**
     * Aggregate heart rate, power and temperature features occupy 1217 to 1226, leaving 1219 to
     * 1222 unassigned here.
     */
    val heartRateAvg: SensorFeature = SensorFeature(
        id = 1217,
        label = ResourceUtils.get(R.string.heart_rate_avg),
        iconId = R.drawable.ic_symbol_heart_avg
    )

    val heartRateMax: SensorFeature = SensorFeature(
        id = 1218,
        label = ResourceUtils.get(R.string.heart_rate_max),
        iconId = R.drawable.ic_symbol_heart_max
    )

    /**
     * powerAvg, powerMax, power and power3sec all reuse ic_symbol_power, so the icon alone cannot
     * show which power value is meant.
     */
    val powerAvg: SensorFeature = SensorFeature(
        id = 1223,
        label = ResourceUtils.get(R.string.power_avg),
        iconId = R.drawable.ic_symbol_power
    )

    val powerMax: SensorFeature = SensorFeature(
        id = 1224,
        label = ResourceUtils.get(R.string.power_max),
        iconId = R.drawable.ic_symbol_power
    )

    val temperatureMin: SensorFeature = SensorFeature(
        id = 1225,
        label = ResourceUtils.get(R.string.temperature_min),
        iconId = R.drawable.ic_symbol_temperature
    )

    val temperatureMax: SensorFeature = SensorFeature(
        id = 1226,
        label = ResourceUtils.get(R.string.temperature_max),
        iconId = R.drawable.ic_symbol_temperature
    )

    /**
     * Live readings use 1500 to 1510, where 1503 is not assigned in this object.
     */
    val assistMode: SensorFeature = SensorFeature(
        id = 1508,
        label = ResourceUtils.get(R.string.assist_mode),
        iconId = R.drawable.ic_type_ebike
    )

    val bicycleBattery: SensorFeature = SensorFeature(
        id = 1509,
        label = ResourceUtils.get(R.string.bicycle_battery),
        iconId = R.drawable.ic_symbol_battery
    )

    val cadence: SensorFeature = SensorFeature(
        id = 1501,
        label = ResourceUtils.get(R.string.cadence),
        iconId = R.drawable.ic_symbol_cadence
    )

    val varHeartRate: SensorFeature = SensorFeature(
        id = 1500,
        label = ResourceUtils.get(R.string.var_heart_rate),
        iconId = R.drawable.ic_symbol_heart
    )

    val humidity: SensorFeature = SensorFeature(
        id = 1507,
        label = ResourceUtils.get(R.string.humidity),
        iconId = R.drawable.ic_symbol_humidity
    )

    val power: SensorFeature = SensorFeature(
        id = 1510,
        label = ResourceUtils.get(R.string.power),
        iconId = R.drawable.ic_symbol_power
    )

    val power3sec: SensorFeature = SensorFeature(
        id = 1506,
        label = ResourceUtils.get(R.string.power_3sec),
        iconId = R.drawable.ic_symbol_power
    )

    val speed: SensorFeature = SensorFeature(
        id = 1502,
        label = ResourceUtils.get(R.string.speed),
        iconId = R.drawable.ic_symbol_speed
    )

    val stridesLabel: SensorFeature = SensorFeature(
        id = 1504,
        label = ResourceUtils.get(R.string.strides_label),
        iconId = R.drawable.ic_symbol_steps
    )

    /**
     * Shares ic_symbol_temperature with temperatureMin and temperatureMax, so only its id 1505
     * separates it.
     */
    val temperature: SensorFeature = SensorFeature(
        id = 1505,
        label = ResourceUtils.get(R.string.temperature),
        iconId = R.drawable.ic_symbol_temperature
    )
}
