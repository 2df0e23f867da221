package o

import android.text.TextUtils
import java.io.File
import java.util.StringTokenizer
import o.AppInfo
import app.Logger4

/**
 * Loader for config options.
 * Also provides settings for config options.
 * Config is loaded when the object is initialized.
 */
object ConfigLoader {

    /**
     * Raw config text content.
     */
    private var configText: String? = null

    // CONFIG VALUES SETTINGS
    /**
     * Setting driven by the "support_variable_depth" config option.
     */
    val supportVariableDepthSetting = BooleanSetting(
        key = "KEY_B_SUPPORT_VARIABLE_DEPTH2",
        default = false
    )

    /**
     * Runs once, on first access to the object; call loadConfig again to re-read the file.
     */
    init {
        // load config
        loadConfig()
    }

    /**
     * Load config file from defined directory
     */
    fun loadConfig() {
        // Any failure is only logged, so records applied before the failure stay applied.
        try {
            // DEBUG
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "loadConfig()")
            }

            // clear data
            configText = ""

            // read data from file
            val configFile = File(AppInfo.getRootDir(), "config.txt")
            // A missing or empty file leaves configText empty; settings applied by an earlier load
            // are not reset.
            if (!configFile.exists()) {
                // DEBUG
                val missingLogger = LogCategory.default
                if (missingLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(missingLogger, null),
                        "loadConfig(), configuration file not exist"
                    )
                }
                return
            }
            val bytes = FileUtils2.readBytes(configFile)
            if (bytes == null || bytes.isEmpty()) {
                // DEBUG
                val emptyLogger = LogCategory.default
                if (emptyLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(emptyLogger, null),
                        "loadConfig(), configuration file is empty"
                    )
                }
                return
            }
            // Kotlin decodes the bytes as UTF-8.
            val text = String(bytes)

            // split loaded data by new line
            val strTokens = StringTokenizer(text, "\n")
            // StringTokenizer skips empty tokens, and the trim below also strips a trailing
            // carriage return.
            while (strTokens.hasMoreTokens()) {
                // get record
                val recordTmp = strTokens.nextToken()

                // process data
                val record = recordTmp.trim { it <= ' ' }
                // Blank lines and lines starting with # are treated as comments.
                if (record.isEmpty() || record.startsWith("#")) continue
                val recContent = StringHelper.splitter.split(record, '=', true)
                // Records that do not split into exactly a key and a value are ignored.
                if (recContent.size != 2) continue
                val key = recContent[0].trim { it <= ' ' }
                val value = recContent[1].trim { it <= ' ' }
                // A key with no value, or a value with no key, is skipped rather than applied.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue
                applySetting(key, value)
            }

            // save data
            configText = ConfigParser.readRaw(configFile)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "loadConfig()")
            }
        }
    }

    /**
     * Apply one setting from record key/value
     */
    private fun applySetting(key: String?, value: String?) {
        // Only support_variable_depth is recognised; any other key is ignored.
        if (key == "support_variable_depth") {
            supportVariableDepthSetting.updateValue(IntParser.parseBoolean(value))
        }
    }
}
