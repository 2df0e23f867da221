package o

import android.app.Activity

/**
 * Handler of the ANT+ bicycle power sensor.
 */
internal class AntBikePowerHandler(
        /** Configuration of the handled sensor. */
        config: SensorConfig
) : AntSensorHandler(SensorType.ANT_BICYCLE_POWER, config) {

    private val powerHandler = PowerDataHandler()
    private val systemFilter = SystemFilter(false)

    /**
     * Request access to the sensor device.
     *
     * @return result of the access request
     */
    override fun requestAccess(): wG<*> {
        // The callback runs outside this instance's scope, so it passes the handler explicitly to
        // the companion handle.
        val callback = wy.CustomActionResultReceiver<wp> { extension: wp?, data: wC, event: ww ->
            handle(
                    this@AntBikePowerHandler, extension, data, event
            )
        }
        // A blank stored ID takes the first branch. Otherwise the ID must parse as an Int, or
        // toInt throws NumberFormatException.
        return if (accessor().getDeviceId().isBlank()) {
            // no stored device ID
            wp.IconCompatParcelizer(
                AppContext.instance.activity() as Activity,
                AppContext.instance.context(),
                callback,
                getDeviceStateReceiver()
            )
        } else {
            // connect to the stored device ID
            val sensorId = accessor().getDeviceId().toInt()
            wp.read(
                    AppContext.instance.context(),
                    sensorId,
                    0,
                    callback,
                    getDeviceStateReceiver()
            )
        }
    }

    /**
     * Configure provided [wp] with data handlers.
     *
     * @param extension instance of [wp]
     */
    private fun configure(extension: wp) {
        // Binds the same handler instances that getDataHandlers returns, so both always refer to
        // one set of objects.
        bindPowerData(extension, powerHandler)
        bindFilter(extension, systemFilter)
        bindCommonData(extension, getCommonDataHandler())
    }

    companion object {

        /**
         * Configure given [wp] if the access was granted.
         *
         * @param handler sensor handler
         * @param extension instance of [wp]
         * @param response result of the access request
         * @param state current state
         */
        private fun handle(
                handler: AntBikePowerHandler,
                extension: wp?,
                response: wC,
                state: ww
        ) {
            // configure runs only when handleAccessResult returns true. extension is then asserted
            // non-null, and a null would throw NullPointerException.
            if (handler.handleAccessResult(extension, response, state)) {
                handler.configure(extension!!)
            }
        }
    }

    override fun getDependencyName(): String {
        return wp.RemoteActionCompatParcelizer()
    }

    override fun getDependencyPackageName(): String {
        return wp.write()
    }

    /**
     * Same instances as bound in configure, which keeps reported handlers and bound handlers
     * identical.
     */
    override fun getDataHandlers(): Array<DataHandler<*>?> {
        return arrayOf(
                powerHandler,
                systemFilter,
                getCommonDataHandler()
        )
    }
}
