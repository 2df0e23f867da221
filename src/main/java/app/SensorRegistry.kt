package app
import o.AppSettings
import o.StringUtils

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ConnectionType
import o.HiddenClasses as EncodedClasses
import o.SensorType
import o.SerializableBase

/**
 * Registry of known sensors and their active connectors.
 *
 * Is responsible for all maintenance of physical sensors.
 */
object SensorRegistry {

    val bufferSize = 8

    /**
     * Complete list of all units currently available
     */
    private val sensors = ArrayList<SensorInfo>()

    /**
     * Complete list of all currently active connectors (sensors).
     */
    private val connectors = ArrayList<SensorConnector>()

    /**
     * Temporary connector for sensor, which is not stored at this moment.
     */
    private var temporaryConnector: SensorConnector? = null

    /**
     * Runs once, on first access to this object, so the stored list is ready before any other
     * member is used.
     */
    init {
        // load sensors list
        loadSensors()
    }

    /**
     * Registers for events and verifies that sensor IDs are unique.
     */
    fun verify() {
        // register event bus
        EventBus.getDefault().register(this)

        // flag resolved reflectively through encoded classes
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val length = PointF.length(0.0f, 0.0f)
        val holder = (EncodedClasses.load(
                15 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 35) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val provider = try {
            (EncodedClasses.load(
                    13 - ExpandableListView.getPackedPositionChild(0L),
                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                    35 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws, so the underlying cause is rethrown,
            // or the wrapper itself when there is no cause.
            throw e.cause ?: e
        }
        // The ID uniqueness check below runs only when this reflectively obtained flag is true.
        val enabled = try {
            (EncodedClasses.load(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 12,
                    (53181 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    View.resolveSizeAndState(0, 0, 0) + 9) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(provider) as Boolean
        } catch (e: Throwable) {
            // The exception is unwrapped the same way as above, so callers see what the target
            // itself threw.
            throw e.cause ?: e
        }

        // verify unique of sensor IDs
        if (enabled) {
            val set = SensorType.values()
                    .map { it.id }
                    .distinct()

            // distinct() drops repeated IDs, so a smaller count means at least two sensor types
            // share an ID.
            if (set.size != SensorType.values().size) {
                throw InvalidParameterException("Not all sensor IDs are unique!")
            }
        }
    }

    /**
     * Once unregistered, connector events no longer reach this object. Every sensor is then
     * stopped and the list is written out.
     */
    fun start() {
        // unregister event bus
        EventBus.getDefault().unregister(this)

        // stop all sensors for default
        stopAllSensors()

        // save sensors list
        saveSensors()
    }

    /**
     * @return get complete list of all available sensors
     */
    fun sensorList(): List<SensorInfo> {
        // Callers get a copy, so changing it leaves the internal list alone.
        return listOf(*sensors.toTypedArray())
    }

    /**
     * @return get list of all supported sensors
     */
    fun supportedSensors(): List<SensorInfo> {
        return sensorList().filter {
            SensorAdapters.shared.isSupported(it)
        }
    }

    /**
     * @return list of wrapped supported [SensorInfo]
     */
    fun wrapSupported(): Array<SensorWrapper> {
        return supportedSensors().map {
            SensorAdapters.shared.wrap(it)
        }.toTypedArray()
    }

    /**
     * Get sensor from complete list by given ID.
     *
     * @param sensorId tested ID
     * @return [SensorInfo] or null
     */
    fun findById(sensorId: Long): SensorInfo? {
        // The first match wins, which relies on sensor IDs being unique.
        return sensors.firstOrNull { it.id == sensorId }
    }

    private fun useConnector(connector: SensorConnector) {
        // The message is built only when debug logging is enabled, so string interpolation costs
        // nothing otherwise.
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null),
                        "onSensorUsed($connector), info: ${connector.sensor()}, state: ${connector.state()}")
            }
        }

        // mark usage for given sensor
        connector.sensor().lastUsed = System.currentTimeMillis()

        // get current reference to full info
        var info = sensors.firstOrNull { it.id == connector.sensor().id }
        // A connector delivering data for an unknown ID adds its own SensorInfo to the list.
        if (info == null) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "  adding new sensor")
                }
            }
            sensors.add(connector.sensor())
        }

        // check if this connection exist in our cache
        if (!hasConnector(connector.sensor())) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "  adding new sensor connector")
                }
            }
            connectors.add(connector)
        }

        // check if current connector is temporary and if yes, mark it as permanent
        if (temporaryConnector == connector) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null),
                            "onSensorUsed($connector), temporary sensor stored permanently")
                }
            }
            temporaryConnector = null
        }

        // notify about changes
        saveSensors()
    }

    fun hasConnector(sensorInfo: SensorInfo): Boolean {
        return connectorFor(sensorInfo) != null
    }

    /**
     * @return definitions of all known sensors ([sensorList])
     */
    fun definitions(): List<SensorInfo> = sensorList()

    /**
     * @return active connector of the sensor [definition], null if it is not connected
     */
    fun findSensor(definition: SensorInfo): SensorConnector? = connectorFor(definition)

    /**
     * Get active connector for given sensor
     *
     * @param sensorInfo sensor
     * @return active connector or null
     */
    fun connectorFor(sensorInfo: SensorInfo): SensorConnector? {
        // This compares by SensorInfo equality, not by id() as findById and useConnector do.
        return connectors.firstOrNull { it.sensor() == sensorInfo }
    }

    /** The registry's sensor of the manager's [sensor]: the one of its type and address, else a new one. */
    fun infoOf(sensor: o.SensorItem): SensorInfo =
        sensorList().firstOrNull { it.sensorType == sensor.type && it.deviceId == sensor.address }
            ?: SensorInfo().also {
                it.sensorType = sensor.type
                it.deviceId = sensor.address
            }

    /** The active connector of the manager's [sensor], null when it is not started. */
    fun get(sensor: o.SensorItem): SensorConnector? = connectorFor(infoOf(sensor))

    /** Start the manager's [sensor]. */
    fun connect(sensor: o.SensorItem) {
        startSensor(infoOf(sensor))
    }

    /** Stop the manager's [sensor]. */
    fun disconnect(sensor: o.SensorItem) {
        stopSensor(infoOf(sensor))
    }

    /** Remove the manager's [sensor]: stopped, dropped from here and from the manager's list. */
    fun remove(sensor: o.SensorItem) {
        removeSensor(infoOf(sensor))
        o.SensorRepository.remove(sensor)
        EventBus.getDefault().post(o.SensorEvent.Reload())
    }

    /**
     * The list is cleared first, so missing or empty stored data leaves no sensors rather than
     * stale ones.
     */
    private fun loadSensors() {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "loadSensors()")
            }
        }

        // clear pre-loaded array
        sensors.clear()

        // load data
        val data = AppSettings.STORAGE.getBytes("KEY_BA_SENSORS_LIST2").takeIf { it.isNotEmpty() } ?: return

        // read sensors array
        SerializableBase.read(SensorInfo::class.java, data).forEach {
            // Sensors whose type is invalid are only logged. They are left out of the list and so
            // are dropped at the next save.
            if (it.sensorType.isEnabled()) {
                // add into local set only valid sensors
                sensors.add(it)
            } else {
                // attempt to load invalid sensor
                LogCategory.default.let { config ->
                    if (config.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(config, null),
                                "loadSensors(), attempt to load invalid sensor $it")
                    }
                }
            }
        }
    }

    /**
     * This writes under the same key that loadSensors reads.
     */
    private fun saveSensors() {
        // Sensors with an empty address are kept in memory only and are never written to storage.
        val list = sensors.filter {
            // skip temporary sensors (without address)
            !StringUtils.isEmpty(it.deviceId)
        }
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "saveSensors(), sensors: ${list.size}")
            }
        }

        // save sensors
        AppSettings.STORAGE.putBytes("KEY_BA_SENSORS_LIST2", SerializableBase.write(list))
    }

    /**
     * The connector that gets started is not returned to the caller.
     */
    fun startSensor(type: SensorType) {
        val info = SensorInfo().also {
            it.sensorType = type
        }
        startSensor(info)
    }

    /**
     * Start sensor with given particular info.
     *
     * @return started sensor connector (already added into watch list)
     */
    fun startSensor(sensorInfo: SensorInfo): SensorConnector {
        // check if this sensor is already contained in our list
        if (!sensors.contains(sensorInfo)) {
            sensors.add(sensorInfo)
            // Added is posted only the first time, as judged by equality with a listed sensor.
            EventBus.getDefault().post(SensorEvents.OnSensorAdded(sensorInfo))

            // store information about changes
            saveSensors()
        }

        // create connection for sensor - use existing or new one
        var connector = connectorFor(sensorInfo)
        // An existing connector is reused, and activate() runs in both cases.
        if (connector == null) {
            connector = SensorConnector(sensorInfo)
            connectors.add(connector)
        }
        connector.activate()

        // in case of temporary sensor
        if (StringUtils.isEmpty(sensorInfo.deviceId)) {
            // stop previous temporary (if exist)
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null),
                            "startSensor($sensorInfo), saving 'temp' connector")
                }
            }
            // Only one temporary connector is kept. The earlier one is stopped before it is
            // replaced.
            temporaryConnector?.also { conn ->
                if (conn != connector) {
                    connectors.remove(conn)
                    conn.stop()
                }
            }

            // store it as temporary connector
            temporaryConnector = connector
        }

        return connector
    }

    /**
     * Stop sensor with given particular info.
     */
    fun stopSensor(sensorInfo: SensorInfo) {
        // get connector, which can be shut down
        val connector = connectorFor(sensorInfo) ?: run {
            // sensor cannot be stopped, it is not active
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null),
                            "stopSensor($sensorInfo), sensor is not active")
                }
            }
            // An inactive sensor makes this a no-op, so callers may stop sensors without checking
            // first.
            return
        }

        // remove connector, so it's no more in use
        connectors.remove(connector)

        // stop the sensor
        connector.stop()
    }

    /**
     * Stop current temporary sensor (temporary), if exist
     */
    fun stopTemporarySensor() {
        // stop sensor itself (if exist)
        temporaryConnector?.also {
            // stopSensor also removes the connector from the active list.
            stopSensor(it.sensor())
        }

        // clean all references
        temporaryConnector = null
    }

    /**
     * Add [sensorInfo] to the known sensors (if it is not one of them) and store the list, as
     * [startSensor] does, without connecting it.
     */
    fun add(sensorInfo: SensorInfo) {
        if (!sensors.contains(sensorInfo)) {
            sensors.add(sensorInfo)
            EventBus.getDefault().post(SensorEvents.OnSensorAdded(sensorInfo))
        }
        saveSensors()
    }

    /**
     * Remove sensor from cache
     *
     * @param sensorInfo sensor to remove
     */
    fun removeSensor(sensorInfo: SensorInfo) {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "removeSensor($sensorInfo)")
            }
        }

        // in case that sensor is still in use, stop it
        stopSensor(sensorInfo)

        // remove sensor from list
        sensors.remove(sensorInfo)
        EventBus.getDefault().post(SensorEvents.OnSensorRemoved(sensorInfo))

        // make sure that file is updated
        saveSensors()
    }

    /**
     * Stop all currently active sensors
     */
    private fun stopAllSensors() {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "stopAllSensors()")
            }
        }

        // stopSensor removes only from connectors, not from sensors, so iterating sensors here is
        // not disturbed.
        sensors.forEach {
            stopSensor(it)
        }
    }

    // ----------------------------------------------------
    // CONNECTOR EVENTS
    // ----------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: SensorEvents.OnSensorStateChanged) {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "onEvent($info)")
            }
        }

        // attempt to find connector
        val connector = connectorFor(info.sensorInfo) ?: return

        when (connector.state()) {
            // after stop state
            SensorHandler.State.CLOSED -> {
                // temporary sensor (without address) is removed
                if (StringUtils.isEmpty(info.sensorInfo.deviceId)) {
                    // A closed temporary sensor is removed completely, which stops it, deletes it
                    // from the list and posts Removed.
                    removeSensor(info.sensorInfo)
                    // Returning here skips the scheduling call at the end of this handler.
                    return
                }
            }

            // sensor delivers data, mark it as used
            SensorHandler.State.TRACKING_DATA -> {
                useConnector(connector)
            }

            else -> {
                // just ignore for now
            }
        }
        // This runs for every event whose connector is found, except a closed temporary sensor.
        TaskScheduler.safeSchedule(10706L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: SensorEvents.OnSensorMetaEdited) {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "onEvent($info)")
            }
        }

        // save sensors into cache
        saveSensors()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: o.SensorEvent.Reset) {
        ArrayList<Any>(connectors.filter {
            // Only connectors using Bluetooth 3 or Bluetooth 4 are reset. Iteration runs over a
            // separate list, not over connectors itself.
            it.sensor().sensorType.connectionType == ConnectionType.BLUETOOTH_3
                    || it.sensor().sensorType.connectionType == ConnectionType.BLUETOOTH_4
        }).forEach {
            (it as SensorConnector).reset()
        }
    }
}
