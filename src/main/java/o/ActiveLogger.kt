package o

import app.Logger4

/**
 * [Logger3] that writes every report, with the key-values its callback puts, to the error log.
 */
class ActiveLogger : Logger3 {

    // what the logger was initialized with
    private var context: LoggerContext? = null

    override fun initialize(context: LoggerContext) {
        this.context = context
    }

    override fun report(tag: String, message: String, callback: ((Logger3.Logger3Sink) -> Unit)?) {
        report(Exception("$tag:$message"), callback)
    }

    override fun report(throwable: Throwable, callback: ((Logger3.Logger3Sink) -> Unit)?) {
        val values = LinkedHashMap<String, Any>()
        callback?.invoke(object : Logger3.Logger3Sink {
            override fun putString(key: String, value: String) {
                values[key] = value
            }

            override fun putInt(key: String, value: Int) {
                values[key] = value
            }

            override fun putBoolean(key: String, value: Boolean) {
                values[key] = value
            }
        })
        Logger4.e(throwable, "report(), values: $values")
    }
}
