package o

import android.content.Context

/** A notice to the user of [level]: its message shown as [ErrorLogger] shows messages, a warning longer than a plain note. */
class UserNotice(private val context: Context, private val level: Level) {

    enum class Level {
        INFO,
        WARNING
    }

    private var message: CharSequence = ""

    fun setMessage(message: CharSequence): UserNotice {
        this.message = message
        return this
    }

    fun show() {
        ErrorLogger.show(message, if (level == Level.WARNING) ErrorLogger.Duration.LONG else ErrorLogger.Duration.SHORT)
    }
}
