package o

import android.os.Build
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import app.Logger4

/**
 * Stable per-install device id.
 *
 * The id is minted once from a random UUID, hashed, and persisted to `config.dat`
 * together with the manufacturer, device and model it was created on. If the stored
 * hardware values no longer match, the stored id is ignored and a new one is minted.
 */
object DeviceIdentity {

    /** Name-based UUID derived from the device id. */
    private val deviceHashLazy: Lazy<String> = lazy {
        // Computed once per process from the first deviceId(). The same id always gives the same
        // UUID.
        UUID.nameUUIDFromBytes(deviceId().toByteArray(Charsets.UTF_8))
            .toString()
    }

    fun deviceHash(): String = deviceHashLazy.value

    /** The device id, loaded from or written to config.dat. */
    private var cachedId: String? = null

    /** Whether [cachedId] holds a valid id. */
    private var initialized: Boolean = false

    /**
     * Loads the id from config.dat, or mints and persists a new one if none
     * could be loaded.
     */
    private fun ensureInitialized() {
        if (!initialized) loadInitFile()
        if (!initialized) {
            cachedId = UUID.randomUUID().toString()
            // The stored id is the hash of the UUID string, not the UUID itself.
            cachedId = FileUtils.hash("$cachedId")
            // If the write fails, initialized stays false, so the next call reloads and mints a
            // different id. deviceHash keeps whichever id it saw first.
            initialized = writeInitFile()
        }
    }

    fun deviceId(): String {
        ensureInitialized()
        // Every path through ensureInitialized sets cachedId, including a failed write.
        return cachedId!!
    }

    /** The device id shortened to 9 characters when it is longer than 10. */
    fun shortDeviceId(): String {
        val id = deviceId()
        // Ten characters are kept whole, while 11 or more are cut to 9; a 36-character id gives 9.
        val idSnippet = if (id.length > 10) {
            id.substring(0, 9)
        } else {
            id
        }
        return idSnippet
    }

    /**
     * The config.dat location: the config directory's file if it exists, else the
     * fallback under the root path if that exists, else the config directory's file,
     * created first.
     */
    private fun configFile(): File {
        val file = File(
            AppDirs.getDir(AppDirs.Root.CONFIG),
            "config.dat"
        )
        val dataFile = File(o.AppInfo.rootDir, "data/config/.config.dat")

        // The config directory's file wins over the fallback. Writes go to whichever file is
        // returned here.
        if (FileUtils2.exists(file)) {
            return file
        }
        if (FileUtils2.exists(dataFile)) {
            return dataFile
        }
        // Created empty, so the exists check in loadInitFile passes. readInt then fails and a new
        // id is minted.
        FileUtils2.createFile(file)
        return file
    }

    /**
     * Reads `config.dat`:
     *
     *   int protocol   // negative: invalid; 0: only the id follows
     *   String id
     *   String manufacturer
     *   String device
     *   String model
     *
     * The id is only taken if manufacturer, device and model match this device.
     * A protocol 0 file is rewritten in the current format.
     */
    private fun loadInitFile() {
        var stream: DataInputStream? = null
        try {
            val file = configFile()
            val fileLogCategory = LogCategory.default
            if (fileLogCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(fileLogCategory, null),
                    "loadInitFile(), file: " + file.absolutePath
                )
            }
            if (!file.exists()) {
                return
            }

            stream = DataInputStream(FileInputStream(file))
            val level = stream.readInt()

            // A negative protocol leaves initialized false, so a new id is minted.
            if (level < 0) {
                return
            }

            // Protocol 0 holds only the id. It is accepted without a hardware check and rewritten
            // as protocol 1 with this device's values.
            if (level == 0) {
                cachedId = stream.readUTF()
                initialized = true
                writeInitFile()
                return
            }

            // Any positive protocol is read with the protocol 1 layout, in the order writeInitFile
            // writes it.
            val savedUniqueId = stream.readUTF()
            val manufacturer = stream.readUTF()
            if (manufacturer != Build.MANUFACTURER) {
                val logCategory = LogCategory.default
                if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logCategory, null),
                        "loadInitFile(), manufacturer ${Build.MANUFACTURER} does not match stored value $manufacturer"
                    )
                }
                return
            }

            val device = stream.readUTF()
            if (device != Build.DEVICE) {
                val logCategory = LogCategory.default
                if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logCategory, null),
                        "loadInitFile(), device ${Build.DEVICE} does not match stored value $device"
                    )
                }
                return
            }

            val model = stream.readUTF()
            if (model != Build.MODEL) {
                val logCategory = LogCategory.default
                if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null,
                        LogFormatter.format(logCategory, null),
                        "loadInitFile(), model ${Build.MODEL} does not match stored value $model"
                    )
                }
                return
            }

            cachedId = savedUniqueId
            initialized = true
        } catch (e: Exception) {
            // Unreadable config: a new id will be minted.
            initialized = false
        } finally {
            stream?.let { CloseQuietly.close(it) }
        }
    }

    /**
     * Writes `config.dat` as protocol 1: the id, then manufacturer, device and model.
     *
     * @return true if the config was persisted.
     */
    private fun writeInitFile(): Boolean {
        var stream: DataOutputStream? = null
        var success = false
        try {
            val file = configFile()
            FileUtils.prepareFile(file)
            stream = DataOutputStream(FileOutputStream(file))
            stream.writeInt(1) // Protocol version
            // writeUTF prefixes each string with a two-byte length. loadInitFile reads them back
            // with readUTF in this same order.
            stream.writeUTF(cachedId)
            stream.writeUTF(Build.MANUFACTURER)
            stream.writeUTF(Build.DEVICE)
            stream.writeUTF(Build.MODEL)
            stream.flush()
            success = true
        } catch (e: Exception) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logCategory, null), "writeInitFile()")
            }
        } finally {
            stream?.let { CloseQuietly.close(it) }
        }

        return success
    }

    /** ID of the user of this device, as the About screen shows it (the device ID, GUESS). */
    fun userId(): String = deviceId()

    /** Same as [deviceId]. */
    fun id(): String = deviceId()
}
