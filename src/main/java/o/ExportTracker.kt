package o

/** Counts the uses of each export type (setting "KEY_I_EXPORT_USED_<key>"). */
object ExportTracker {

    /** One more use of the export type [key]. */
    fun track(key: String) {
        val setting = "KEY_I_EXPORT_USED_$key"
        AppSettings.put(setting, AppSettings.getInt(setting, 0) + 1)
    }
}
