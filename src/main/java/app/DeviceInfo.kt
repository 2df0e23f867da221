package app

import android.content.Context
import android.content.res.Configuration

/**
 * Properties of the device the application runs on.
 */
object DeviceInfo {

    /** `true` if the device has a tablet-sized screen (smallest width 600dp and more). */
    @JvmStatic
    var isTablet: Boolean = false
        private set

    /** The window can be laid out into the display cutout (Android 9 and newer). */
    val supportsDisplayCutout: Boolean get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P

    /**
     * Read the properties from the configuration of the given context.
     */
    /** Id, manufacturer, device and model of the device, as the server protocol's target tells them. */
    private val values = LinkedHashMap<String, String>()

    /** This device's info (the call form of the server protocol, `DeviceInfo()`). */
    operator fun invoke(): DeviceInfo = this

    fun setDeviceId(id: String) { values["id"] = id }

    fun setManufacturer(manufacturer: String) { values["manufacturer"] = manufacturer }

    fun setDevice(device: String) { values["device"] = device }

    fun setModel(model: String) { values["model"] = model }

    /** The values set, written as name and value pairs. */
    fun toByteArray(): ByteArray {
        val bytes = java.io.ByteArrayOutputStream()
        java.io.DataOutputStream(bytes).use { out ->
            for ((name, value) in values) {
                out.writeUTF(name)
                out.writeUTF(value)
            }
        }
        return bytes.toByteArray()
    }

    @JvmStatic
    fun init(context: Context) {
        val config: Configuration = context.resources.configuration
        isTablet = config.smallestScreenWidthDp >= 600
    }
}
