/*
 * Forwards log messages and exceptions to an aLF instance created in read, and also writes each
 * call to MethodScanner.PartMap. Until read runs, crashReporter stays null, so log and write only
 * produce the local entry. A caller's configure callback receives a ReporterWrapper over the same
 * instance before the message or exception is sent.
 */
package o

class SyncAdapterType : ErrorReporter {

    private var crashReporter: aLF? = null

    override fun read(log: PointGeocachingDataLog) {
        MethodScanner.PartMap.info("initialize($log), 'Crashlytics'")
        crashReporter = aLF.write().apply {
            IconCompatParcelizer(DeviceIdentity.read.write())
            `MediaBrowserCompat$CustomActionResultReceiver`(true)
        }
    }

    override fun log(tag: String, message: String, configure: Function1<in ErrorReporter.Reporter, Unit>?) {
        MethodScanner.PartMap.info("log($tag, $message, $configure)")
        validateInit {
            configure?.invoke(
                ReporterWrapper(
                    crashReporter = it
                )
            )
            // The message is sent as "E/tag: message"; for example, tag "Net" and message
            // "timeout" give "E/Net: timeout".
            it.RemoteActionCompatParcelizer("E/$tag: $message")
        }
    }

    override fun write(e: Throwable, configure: Function1<in ErrorReporter.Reporter, Unit>?) {
        MethodScanner.PartMap.error(e, "log($e, $configure)")
        validateInit {
            configure?.invoke(
                ReporterWrapper(
                    crashReporter = it
                )
            )
            it.`MediaBrowserCompat$CustomActionResultReceiver`(e)
        }
    }

    /**
     * Any Exception thrown by the block, including one thrown by the caller's configure callback,
     * is caught and logged as a warning, so log and write never propagate it.
     */
    private fun validateInit(block: Function1<aLF, Unit>) {
        try {
            val crashInstance = crashReporter
            if (crashInstance != null) {
                block.invoke(crashInstance)
            }
        } catch (e: Exception) {
            MethodScanner.PartMap.warn(e, "validateInit($block), unable to init Crashlytics")
        }
    }

    class ReporterWrapper(
        private val crashReporter: aLF
    ) : ErrorReporter.Reporter {
        override fun write(key: String, value: Boolean) {
            crashReporter.`MediaBrowserCompat$CustomActionResultReceiver`(key, value)
        }

        override fun read(key: String, value: Int) {
            crashReporter.`MediaBrowserCompat$CustomActionResultReceiver`(key, value)
        }

        override fun read(key: String, value: String) {
            crashReporter.RemoteActionCompatParcelizer(key, value)
        }
    }
}
