package o

class DebugLogsPref(
    title: Int,
    desc: Int,
    key: String,
    default: Boolean
) : BasePref(
    title,
    desc,
    key,
    default
) {

    /**
     * Each click enables file logging into the app log directory.
     */
    override fun onClick() {
        Logs.file.enable(App.instance.logDir())
    }

}
