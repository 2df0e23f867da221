package o

import android.app.Activity

/** A short notice shown to the user over an activity. */
class Notice(private val activity: Activity, private val type: Type) {

    /** Importance of a notice: INFO is shown briefly, WARNING longer. */
    enum class Type { INFO, WARNING }

    private var text: CharSequence = ""

    fun setText(resId: Int): Notice {
        text = activity.getString(resId)
        return this
    }

    fun show() {
        ErrorLogger.show(text, if (type == Type.INFO) ErrorLogger.Duration.SHORT else ErrorLogger.Duration.LONG)
    }
}
