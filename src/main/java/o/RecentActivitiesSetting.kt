package o

/**
 * Text setting holding a list of values (newest first), stored joined by commas.
 */
class RecentActivitiesSetting(key: String, defaultValue: String) : StringSetting(key, defaultValue) {

    /** Stored values in their order, the blank ones left out. */
    fun read(): List<String> = splitValue(",")

    /** Stores [values] in their order. */
    fun write(values: List<String>) {
        setValue(values.joinToString(","))
    }
}
