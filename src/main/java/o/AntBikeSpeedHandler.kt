package o

import android.app.Activity
import app.SpeedValue
import java.math.BigDecimal

/**
 * Handler of the ANT+ bicycle speed sensor.
 */
internal class AntBikeSpeedHandler(
        /** Configuration of the handled sensor. */
        config: SensorConfig
) : AntSensorHandler(SensorType.ANT_BICYCLE_SPD, config) {

    private val name = SpeedValue()

    private val allocate = Allocate()

    /**
     * Request access to the sensor device.
     *
     * @return result of the access request
     */
    override fun requestAccess(): wG<*> {
        val callback = wy.CustomActionResultReceiver<wq> { extension: wq?, data: wC, event: ww ->
            handle(
                    this@AntBikeSpeedHandler, extension, data, event
            )
        }
        // A blank stored device ID chooses the first branch. Only blankness is checked here; the
        // ID is not parsed.
        return if (accessor().getDeviceId().isBlank()) {
            // no stored device ID
            wq.RemoteActionCompatParcelizer(
                AppContext.instance.activity() as Activity,
                AppContext.instance.context(),
                callback,
                getDeviceStateReceiver()
            )
        } else {
            wq.read(
                    AppContext.instance.context(),
                    0,
                    0,
                    false,
                    callback,
                    getDeviceStateReceiver()
            )
        }
    }

    /**
     * Configure provided extension with data handlers.
     *
     * @param extension instance of [wq]
     */
    private fun configure(extension: wq) {
        // The accessor value is divided by 1000 before wrapping, e.g. 2100 gives 2.1.
        // BigDecimal(Double) keeps the double's exact binary value, so the result is close to 2.1
        // but not exactly 2.1.
        bindSpeedData(
                extension, name, allocate,
                BigDecimal(accessor().getValue().toDouble() / 1000)
        )
        bindSpeedCommonData(extension, getCommonDataHandler())
    }

    companion object {

        /**
         * Configure given [wq] if the access was granted.
         *
         * @param value sensor handler
         * @param extension instance of [wq]
         * @param response result of the access request
         * @param state current state
         */
        private fun handle(
                value: AntBikeSpeedHandler,
                extension: wq?,
                response: wC,
                state: ww
        ) {
            // configure runs only when access was granted. The !! then throws NullPointerException
            // if extension is still null.
            if (value.handleAccessResult(extension, response, state)) {
                value.configure(extension!!)
            }
        }
    }

    override fun getDependencyName(): String {
        return wq.RemoteActionCompatParcelizer()
    }

    override fun getDependencyPackageName(): String {
        return wq.write()
    }

    override fun getDataHandlers(): Array<DataHandler<*>?> {
        // name and allocate are the same instances passed to bindSpeedData in configure.
        return arrayOf(name, allocate, getCommonDataHandler())
    }
}
