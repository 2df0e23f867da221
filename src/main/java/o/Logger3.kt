package o

import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.Logger4

/**
 * Reporting API for tagged messages and thrown exceptions; get() always returns the same
 * implementation.
 */
interface Logger3 {

    /**
     * Initialize logger.
     *
     * @param context the context to use
     */
    fun initialize(context: LoggerContext)

    /**
     * Report custom exception event to logger, with specified tag.
     *
     * @param tag identification tag of exception, i.e. "network_error"
     * @param message text definition of message
     * @param callback callback to allow external code put additional key-values
     */
    fun report(tag: String, message: String, callback: ((Logger3Sink) -> Unit)? = null)

    /**
     * Report thrown exception to the logger.
     *
     * @param throwable exception that was thrown
     * @param callback callback to allow external code put additional key-values
     */
    fun report(throwable: Throwable, callback: ((Logger3Sink) -> Unit)? = null)

    /** The logger that error reports go to: this one. */
    fun errors(): Logger3 = this

    /**
     * Sink for various key-values to be send to logger.
     */
    interface Logger3Sink {

        /**
         * Put string to sink.
         *
         * @param key key of value
         * @param value value to be written
         */
        fun putString(key: String, value: String)

        /** Same as [putString]. */
        fun put(key: String, value: String) = putString(key, value)

        /**
         * Put integer to sink.
         *
         * @param key key of value
         * @param value value to be written
         */
        fun putInt(key: String, value: Int)

        /**
         * Put boolean to sink.
         *
         * @param key key of value
         * @param value value to be written
         */
        fun putBoolean(key: String, value: Boolean)
    }

    /**
     * Holder to access just one instance of proper Logger.
     */
    companion object {

        /**
         * Instance of Logger.
         */
        val logger: Logger3 by lazy {
            // resolve the implementation to use through reflection
            val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // Reflection yields a static holder object; the flag read from it below decides which
            // logger is used.
            val holder = (ClassResolver.findClass(
                    (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1) + 14,
                    (-1 - Process.getGidForName("")).toChar(),
                    AndroidCharacter.getMirror('0').code - 13) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver")
                    .get(null)
            val target = try {
                val offset = 14 - TextUtils.indexOf("", "", 0, 0)
                val minVolume = AudioTrack.getMinVolume()
                (ClassResolver.findClass(
                        offset,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                        35 - KeyEvent.normalizeMetaState(0)) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer")
                        .invoke(holder)
            } catch (e: Throwable) {
                // Reflection wraps exceptions from the invoked method, so the cause is rethrown to
                // expose the real failure.
                throw e.cause ?: e
            }
            val disabledFlag = try {
                (ClassResolver.findClass(
                        View.MeasureSpec.getSize(0) + 12,
                        (53229 - AndroidCharacter.getMirror('0').code).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 9) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                        .invoke(target) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // true selects DisabledLogger and false selects ActiveLogger.
            when (disabledFlag) {
                true -> DisabledLogger()
                false -> ActiveLogger()
            }
        }

        /**
         * Return instance of logger.
         * @return return first found instance of logger
         */
        fun get(): Logger3 {
            // The first call runs the lazy resolver under Kotlin's default synchronized lazy, so
            // it resolves once. If it throws, the next call tries again.
            return logger
        }

        /**
         * Logger that only write all send exception to simple Logger2.
         */
        class DisabledLogger : Logger3 {

            override fun initialize(context: LoggerContext) {
                Logger4.d("initialize($context), 'disabled''")
            }

            override fun report(tag: String, message: String, callback: ((Logger3Sink) -> Unit)?) {
                // Tag and message are joined as "tag:message" in an Exception, so both overloads
                // share one output path.
                report(Exception("$tag:$message"), callback)
            }

            override fun report(throwable: Throwable, callback: ((Logger3Sink) -> Unit)?) {
                // The callback is never invoked, so any key-values it would add to a sink are
                // dropped.
                Logger4.d("log($throwable, $callback)")
            }
        }
    }
}
