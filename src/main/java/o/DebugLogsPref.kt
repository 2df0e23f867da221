package o

class DebugLogsPref(
    title: Int,
    desc: Int,
    key: String,
    default: Boolean
) : BooleanPreference(
    title,
    desc,
    key,
    default
) {

    /**
     * Each click enables file logging into the app log directory.
     */
    override fun onClick() {
        Logs.file.enable(Logs.logDir())
    }

}
