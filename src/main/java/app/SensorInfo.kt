package app

import o.ByteReader
import o.ByteWriter
import o.Element
import o.IntParser
import o.ResourceUtils
import o.SensorType

import com.dradenia.android.sensors.R
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

/**
 * Class that holds information about saved sensor.
 */
class SensorInfo : Element() {

    // UNIQUE ID OF SENSOR
    var id: Long = System.currentTimeMillis()
        /**
         * Defaults to the creation time in milliseconds, so two instances made in the same
         * millisecond share an id. Outside this class, only readObject replaces it.
         */
        private set

    // SENSOR TYPE BY DEFINITION
    var sensorType = SensorType.BT4_HRM

    // sensor device ID
    var deviceId = ""

    // OTHER INFO ABOUT SENSOR
    var lastUsed: Long = 0

    // OTHER OPTIONAL PARAMETERS
    private val parameters = HashMap<String, String>()
    private fun getParam(name: String): String? {
        return parameters[name]
    }

    /**
     * A null value removes the key, but every setter in this class passes a non-null value. The
     * event is posted on every call, even when the value is unchanged, and only after the map is
     * updated.
     */
    private fun setParam(name: String, value: String?) {
        if (value == null) {
            parameters.remove(name)
        } else {
            parameters[name] = value
        }
        // notify about changed sensor
        EventBus.getDefault().post(
            SensorEvents.OnSensorMetaEdited(
                this
            )
        )
    }

    /**
     * Get original sensor name.
     *
     * @return original sensor name
     */
    /**
     * Set original name of sensor.
     *
     * @param newName original name to set
     */
    var originalName: String
        get() = getParam("name_orig") ?: ""
        set(newName) {
            setParam("name_orig", newName)
        }

    /**
     * Get user defined sensor name.
     *
     * @return user defined sensor name
     */
    /**
     * Set user defined name for sensor.
     *
     * @param newName name to set
     */
    var userName: String
        get() {
            val out = getParam("name_user")
            // If "name_user" is missing, this falls back to "name". An empty "name_user" still
            // wins.
            return if (out != null) out else getParam("name") ?: ""
        }
        set(newName) {
            setParam("name_user", newName)
        }

    /**
     * Get name of current sensor name. ENGINE - use user name by default and original
     * name if not define. In a last step use sensor type name.
     *
     * @return displayName of current sensor name
     */
    fun displayName(): String {
        // Blank names count as missing, so a name made only of spaces falls through to the next
        // choice.
        return if (!userName.isBlank()) {
            userName
        } else if (!originalName.isBlank()) {
            originalName
        } else {
            ResourceUtils.getString(sensorType.nameRes)
        }
    }

    /**
     * Get wheel circumference for sensor that supports it.
     *
     * @return circumference specified by user or the default one if supported, otherwise 0.
     */
    /**
     * Update wheel circumference for sensors that support it.
     *
     * @param value value of the circumference to set.
     */
    var circumference: Int
        get() = if (sensorType.isSpeed) {
            val `val` = getParam("circumference")
            // Defaults to 2070 when unset. A non-numeric stored value makes toInt throw
            // NumberFormatException.
            `val`?.toInt() ?: 2070
        } else {
            0
        }
        set(value) {
            // The getter returns 0 for unsupported types, but setting one throws.
            if (!sensorType.isSpeed) {
                throw UnsupportedOperationException("Current sensor " +
                        "$sensorType does not support circumference")
            }
            setParam("circumference", value.toString())
        }

    /**
     * Flag denoting if notification is enabled for this sensor.
     */
    /**
     * Update notification enabled status.
     *
     * @param value the value to set
     */
    var notifyEnabled: Boolean
        get() = IntParser.parseBoolean(getParam("garVarNotifyEnabled"),
                true)
        set(value) {
            // Flags are stored as "1" or "0". The notify flags are read with true as the default,
            // and the screen-on and clear flags with false.
            setParam("garVarNotifyEnabled", if (value) "1" else "0")
        }

    /**
     * In case low measure is active, it can turn screen on.
     */
    fun getLowScreenOn(): Boolean {
        return IntParser.parseBoolean(getParam("garVarLowScreenOn"),
                false)
    }

    /**
     * In case low measure is active, it can turn screen on.
     */
    fun setLowScreenOn(value: Boolean) {
        setParam("garVarLowScreenOn", if (value) "1" else "0")
    }

    /**
     * Flag denoting if low limit for this value is notified.
     */
    /**
     * Update low limit flag for this value.
     *
     * @param value the value to set
     */
    var lowNotify: Boolean
        get() = IntParser.parseBoolean(getParam("garVarLowNotify"), true)
        set(value) {
            setParam("garVarLowNotify", if (value) "1" else "0")
        }

    /**
     * In case high measure is active, it can turn screen on.
     */
    fun getHighScreenOn(): Boolean {
        return IntParser.parseBoolean(getParam("garVarHighScreenOn"),
                false)
    }

    /**
     * In case high measure is active, it can turn screen on.
     */
    fun setHighScreenOn(value: Boolean) {
        setParam("garVarHighScreenOn", if (value) "1" else "0")
    }

    /**
     * Flag denoting if notification is enabled for this value.
     */
    /**
     * Update notification enabled status.
     *
     * @param value the value to set
     */
    var highNotify: Boolean
        get() = IntParser.parseBoolean(getParam("garVarHighNotify"), true)
        set(value) {
            setParam("garVarHighNotify", if (value) "1" else "0")
        }

    /**
     * Flag that denotes if "clear" notification event should be notified to user.
     */
    /**
     * Update if user should be notified that values are in "normal" status again.
     *
     * @param value the value to set
     */
    var clearNotify: Boolean
        get() = IntParser.parseBoolean(getParam("garVarClearNotify"), false)
        set(value) {
            setParam("garVarClearNotify", if (value) "1" else "0")
        }

    // ////   Network connection info    ////////////////////////////////////////////////////////

    /**
     * IP address or host name where sensor is advertised.
     */
    /**
     * Update network name or IP address.
     *
     * @param value the IP to set
     */
    var netAddress: String
        get() {
            return getParam("netAddress") ?: "localhost"
        }
        set(value) {
            setParam("netAddress", value)
        }

    /**
     * Port number where sensor is available.
     */
    /**
     * Update network port number.
     *
     * @param value the number to set
     */
    var netPort: Int
        get() {
            val `val` = getParam("netPort")
            return if (`val` != null) {
                // Like the other numeric getters, this throws if the stored text is not an
                // integer.
                `val`.toInt()
            } else {
                ResourceUtils.getInteger(R.integer.sen_net_device_default_port)
            }
        }
        set(value) {
            setParam("netPort", value.toString())
        }

    // ////   USB / serial ///////////////////////////////////////////////////////////////////////

    /**
     * Get USB baud rate.
     *
     * @return baud rate in baud
     */
    /**
     * Update USB baud rate.
     *
     * @param value new value to set
     */
    var usbBaudRate: Int
        get() {
            val `val` = getParam("usbBaudRate")
            return if (`val` != null) {
                `val`.toInt()
            } else {
                // The serial defaults are 4800 baud, 8 data bits, 1 stop bit and parity 0.
                4800
            }
        }
        set(value) {
            setParam("usbBaudRate", value.toString())
        }

    /**
     * Get USB data bits.
     *
     * @return data bits
     */
    /**
     * Update USB data bits.
     *
     * @param value new value to set
     */
    var usbDataBits: Int
        get() {
            val `val` = getParam("usbDataBits")
            return if (`val` != null) {
                `val`.toInt()
            } else {
                8
            }
        }
        set(value) {
            setParam("usbDataBits", value.toString())
        }

    /**
     * Get USB stop bits.
     *
     * @return stop bits
     */
    /**
     * Update USB stop bits.
     *
     * @param value new value to set
     */
    var usbStopBits: Int
        get() {
            val `val` = getParam("usbStopBits")
            return if (`val` != null) {
                `val`.toInt()
            } else {
                1
            }
        }
        set(value) {
            setParam("usbStopBits", value.toString())
        }

    /**
     * Get USB parity.
     *
     * @return USB parity
     */
    /**
     * Update USB parity.
     *
     * @param value new value to set
     */
    var usbParity: Int
        get() {
            val `val` = getParam("usbParity")
            return if (`val` != null) {
                `val`.toInt()
            } else {
                0
            }
        }
        set(value) {
            setParam("usbParity", value.toString())
        }

    override fun toString(): String {
        return "SensorInfo [id: $id, type: $sensorType, deviceId: $deviceId, lastUsed: $lastUsed, " +
                "name: ${displayName()}, parameters: $parameters]"
    }

    override fun getVersion(): Int {
        return 2
    }

    /**
     * Reads fields in exactly the order writeObject writes them: id, type name, deviceId,
     * lastUsed, parameter count and pairs, then the numeric type ID from version 2 on. It writes
     * parameters directly, so no SensorChanged event is posted.
     */
    override fun readObject(versionFile: Int, cbr: ByteReader) {
        id = cbr.readLong()

        // type
        val type = cbr.readString()
        // If the name does not parse, the current sensorType is passed back as the fallback.
        sensorType = IntParser.parseEnum(SensorType::class.java, type,
                sensorType) as SensorType

        deviceId = cbr.readString()
        lastUsed = cbr.readLong()

        // read params (key/value)
        parameters.clear()
        val size = cbr.readInt()
        repeat(size) {
            val key = cbr.readString()
            val value = cbr.readString()
            parameters[key] = value
        }

        // type ID, stored since version 2
        if (versionFile >= 2) {
            // When an ID matches, it replaces the type parsed from the name. With no match, the
            // name-based type stays.
            val typeId = cbr.readLong()
            for (gpt in SensorType.values()) {
                if (gpt.id ==
                        typeId) {
                    sensorType = gpt
                    break
                }
            }
        }
    }

    /**
     * Always writes the version 2 layout, including the trailing type ID.
     */
    override fun writeObject(cbw: ByteWriter) {
        // standards
        cbw.writeLong(id)

        // type
        cbw.writeString(sensorType.name)
        cbw.writeString(deviceId)
        cbw.writeLong(lastUsed)

        // write params
        cbw.writeInt(parameters.size)
        // HashMap order is not fixed, but readObject puts the pairs back into a map, so order does
        // not matter.
        for ((key, value) in parameters) {
            cbw.writeString(key)
            cbw.writeString(value)
        }

        // version 2
        cbw.writeLong(sensorType.id)
    }

    /**
     * lastUsed is part of equality, so the same sensor differs after being used again. The fields
     * are mutable, so changing one while the object is in a hash-based collection breaks lookup.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o == null || javaClass != o.javaClass) {
            return false
        }

        val that = o as SensorInfo?

        if (id != that!!.id) {
            return false
        }

        if (sensorType != that.sensorType) {
            return false
        }
        if (deviceId != that.deviceId) {
            return false
        }
        if (lastUsed != that.lastUsed) {
            return false
        }

        return parameters == that.parameters

    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + sensorType.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + lastUsed.hashCode()
        result = 31 * result + parameters.hashCode()
        return result
    }

    companion object {

        const val MAX_SENSORS = 8
    }
}
