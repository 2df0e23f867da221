package o

import app.BooleanPreference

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
     * Each change (a click on the toggle) enables file logging into the app log directory.
     */
    override fun onValueChanged() {
        Logs.file.enable(Logs.logDir())
    }

}
