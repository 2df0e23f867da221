/*
 * Describes the external sensors the app can handle. Qualifier lists the connection kinds with
 * their title, short title and icon. SensorType pairs each sensor with a numeric id, its
 * Qualifier, name and icon resources, a boolean resource that decides whether the type is offered,
 * and speed and GNSS flags. A type turns itself into a SpinnerItem or a SensorConfig that carries
 * the enum constant, so callers can get the type back from either object. The typealiases
 * SensorKind and ConnectionType are other names for Qualifier, not separate types.
 */
package o

import androidx.annotation.BoolRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.sensors.R

/**
 * ANT and USB pass the same string as title and titleShort, so they have no separate short label.
 * BLUETOOTH_3 and BLUETOOTH_4 share one icon, but they have different titles and therefore
 * different ids.
 */
enum class Qualifier(@param:StringRes val title: Int, @param:StringRes val titleShort: Int, @param:DrawableRes val icon: Int) {
    ANT(R.string.sen_type_ant, R.string.sen_type_ant, R.drawable.ic_ant_manager),
    BLUETOOTH_3(R.string.sen_type_bt3, R.string.sen_type_bt3_short, R.drawable.ic_bluetooth_manager),
    BLUETOOTH_4(R.string.sen_type_bt4, R.string.sen_type_bt4_short, R.drawable.ic_bluetooth_manager),
    NETWORK(R.string.sen_type_network, R.string.sen_type_network_short, R.drawable.ic_www),
    USB(R.string.sen_type_usb, R.string.sen_type_usb, R.drawable.ic_usb);

    /** Icon of this connection type */
    val iconRes: Int
        get() = icon

    /** Id of this connection type: the resource of its title */
    val id: Int
        get() = title
}

/** Kind of a sensor by its connection. */
typealias SensorKind = Qualifier

/** Connection of a sensor. */
typealias ConnectionType = Qualifier

/**
 * Sensor types for ANT, Bluetooth, USB and network sensors
 * @param qualifier sensor type qualifier
 */
enum class SensorType(val id: Long, val qualifier: Qualifier,
                      @StringRes val nameRes: Int, @DrawableRes val iconRes: Int,
                      @BoolRes private val prefRes: Int, val isSpeed: Boolean = false,
                      val isGnss: Boolean = false) {
    /**
     * Ids are grouped by connection: ANT uses 1 to 8, BLUETOOTH_3 uses 1001 to 1004, BLUETOOTH_4
     * uses 2001 to 2008, USB uses 3001 and NETWORK uses 4001. Declaration order differs from id
     * order (ANT_BICYCLE_SPD_CAD is 2 but comes after 4), so an ordinal never matches its id.
     */
    ANT_BICYCLE_CAD(0x0000000000000001L, Qualifier.ANT,
        R.string.bicycle_cadence, R.drawable.ic_sensor_ant_bc, R.bool.sen_param_support_ant_cad),
    ANT_BICYCLE_POWER(0x0000000000000003L, Qualifier.ANT,
        R.string.sen_power_sensor, R.drawable.ic_sensor_ant_pwr, R.bool.sen_param_support_ant_power),
    /**
     * The positional true sets isSpeed. The same is done for ANT_BICYCLE_SPD_CAD,
     * BT4_BICYCLE_SPECIALIZED and BT4_SPD_CAD, the four speed types.
     */
    ANT_BICYCLE_SPD(0x0000000000000004L, Qualifier.ANT,
        R.string.bicycle_speed, R.drawable.ic_sensor_ant_bs, R.bool.sen_param_support_ant_spd, true),
    ANT_BICYCLE_SPD_CAD(0x0000000000000002L, Qualifier.ANT,
        R.string.bicycle_speed_cadence, R.drawable.ic_sensor_ant_bsc,
        R.bool.sen_param_support_ant_spdcad, true),
    ANT_HEART_RATE_MONITOR(0x0000000000000005L, Qualifier.ANT,
        R.string.heart_rate_monitor, R.drawable.ic_sensor_ant_hrm, R.bool.sen_param_support_ant_hrm),
    ANT_STRIDE_SPD_DIST(0x0000000000000006L, Qualifier.ANT,
        R.string.stride_based_speed_distance, R.drawable.ic_sensor_ant_ssd,
        R.bool.sen_param_support_ant_spddist),
    ANT_GEOCACHE(0x0000000000000007L, Qualifier.ANT,
        R.string.geocache, R.drawable.ic_sensor_ant_geo, R.bool.sen_param_support_ant_geocache),
    ANT_TEMPERATURE(0x0000000000000008L, Qualifier.ANT,
        R.string.thermometer, R.drawable.ic_sensor_ant_temp, R.bool.sen_param_support_ant_temp),
    BT3_APRS(0x00000000000003EAL, Qualifier.BLUETOOTH_3,
        R.string.aprs_tracker, R.drawable.ic_points, R.bool.sen_param_support_bt3_aprs),
    /**
     * isGnss is passed by name so isSpeed keeps its default of false. Each non-ANT connection has
     * exactly one GNSS type, and all four share the gps_device name and icon.
     */
    BT3_GNSS(0x00000000000003E9L, Qualifier.BLUETOOTH_3,
        R.string.gps_device, R.drawable.ic_gps_on, R.bool.sen_param_support_bt3_gnss, isGnss = true),
    BT3_HRM_POLAR(0x00000000000003EBL, Qualifier.BLUETOOTH_3,
        R.string.sensor_type_polar_hrm, R.drawable.ic_bluetooth_polar,
        R.bool.sen_param_support_bt3_hrm_polar),
    BT3_HRM_ZEPHYR(0x00000000000003ECL, Qualifier.BLUETOOTH_3,
        R.string.sensor_type_zephyr_hrm, R.drawable.ic_bluetooth_zephyr,
        R.bool.sen_param_support_bt3_hrm_zephyr),
    BT4_BICYCLE_RADAR(0x00000000000007D7L, Qualifier.BLUETOOTH_4,
        R.string.sen_device_garmin_varia, R.drawable.ic_gnss_external,
        R.bool.sen_param_support_bt4_garmin_varia),
    BT4_BICYCLE_SPECIALIZED(0x00000000000007D8L, Qualifier.BLUETOOTH_4,
        R.string.sen_bike_specialized_levo, R.drawable.ic_type_ebike,
        R.bool.sen_param_support_bt4_bike_specialized, true),
    BT4_GNSS(0x00000000000007D6L, Qualifier.BLUETOOTH_4,
        R.string.gps_device, R.drawable.ic_gps_on, R.bool.sen_param_support_bt4_gnss, isGnss = true),
    BT4_HRM(0x00000000000007D1L, Qualifier.BLUETOOTH_4,
        R.string.heart_rate_monitor, R.drawable.ic_symbol_heart,
        R.bool.sen_param_support_bt4_hrm),
    BT4_MI_BAND(0x00000000000007D5L, Qualifier.BLUETOOTH_4,
        R.string.sen_device_mi_band, R.drawable.ic_watch, R.bool.sen_param_support_bt4_mi_band),
    BT4_PWR(0x00000000000007D3L, Qualifier.BLUETOOTH_4,
        R.string.sen_power_sensor, R.drawable.ic_symbol_power,
        R.bool.sen_param_support_bt4_pwr),
    BT4_SPD_CAD(0x00000000000007D2L, Qualifier.BLUETOOTH_4,
        R.string.bicycle_speed_cadence, R.drawable.ic_symbol_speed,
        R.bool.sen_param_support_bt4_spdcad, true),
    BT4_THERMOMETER_WS07(0x00000000000007D4L, Qualifier.BLUETOOTH_4,
        R.string.sen_thermometer_ws07, R.drawable.ic_symbol_temperature,
        R.bool.sen_param_support_bt4_temp),
    /**
     * NET_GNSS (4001) is declared before USB_GNSS (3001), so here too the list does not follow id
     * order.
     */
    NET_GNSS(0x0000000000000FA1L, Qualifier.NETWORK,
        R.string.gps_device, R.drawable.ic_gps_on, R.bool.sen_param_support_net_gnss, isGnss = true),
    USB_GNSS(0x0000000000000BB9L, Qualifier.USB,
        R.string.gps_device, R.drawable.ic_gps_on, R.bool.sen_param_support_usb_gnss, isGnss = true);

    /** Value of the [prefRes] boolean resource */
    val hasPreference: Boolean
        get() = ResourceUtils.getBoolean(prefRes)

    /** Connection type of this sensor type */
    val connectionType: Qualifier
        get() = qualifier

    /** True if this type of sensor is supported by the app */
    fun isEnabled(): Boolean = hasPreference

    /** Row of a list that offers this type of sensor */
    fun toSpinnerItem(): SpinnerItem = SpinnerItem(id) {
        // Inside the builder block the receiver is the SpinnerItem, so the enum's own iconRes and
        // the enum constant itself must be qualified with this@SensorType. Otherwise they would
        // refer to the receiver.
        titleRes = nameRes
        iconRes = this@SensorType.iconRes
        tag = this@SensorType
    }

    /** Sensor configuration */
    fun config(): SensorConfig = SensorConfig(id) {
        setNameRes(nameRes)
        setIconRes(iconRes)
        // Passes the enum constant, not the builder receiver, so the config can be traced back to
        // its SensorType.
        setSensorType(this@SensorType)
    }
}
