/*
 * Reads a temperature sensor into a current, a minimum and a maximum field. createRequest asks for
 * access by search or by the Int parameter. A request that passes the name check gets one
 * callback, which stores all three values and then calls addContentView.
 */
package o

import java.math.BigDecimal

/**
 * Temperature sensor.
 */
class SignatureScanner(config: ModuleConfig) : BaseSensor(SensorType.ANT_TEMPERATURE, config) {

    /** Main temperature field. */
    private val primary = ArrayField()

    /** Minimal temperature. */
    private var temperatureMin =
        ArrayField(com.dradenia.android.sensors.R.string.sen_temperature_min, false, false)

    /** Maximal temperature. */
    private var temperatureMax =
        ArrayField(com.dradenia.android.sensors.R.string.sen_temperature_max, false, false)

    /**
     * Create new request which will handle data reading for current service.
     */
    override fun createRequest(): PendingTask<*> {
        val callback = AccessResult.ResultReceiver<AntEnvironmentReceiver> { request: AntEnvironmentReceiver?, result, state ->
            if (name(request, result, state)) {
                bindCallbacks(request!!)
            }
        }
        // A blank parameter selects search. Any other value is converted with toInt, which throws
        // NumberFormatException on non-numeric text.
        return if (parameters().read().isBlank()) {
            AntEnvironmentReceiver.requestAccessWithSearch(AppContext.activity(), AppContext.context(),
                    callback, name())
        } else {
            AntEnvironmentReceiver.requestAccessByDevice(AppContext.context(), parameters().read().toInt(),
                    0, callback, name())
        }
    }

    /**
     * Bind callbacks for given [action].
     *
     * @param action action to use
     */
    private fun bindCallbacks(action: AntEnvironmentReceiver) {
        // The fourth argument, a Long, is ignored, and min and max may be null.
        action.write { l: Long, set, current: BigDecimal, _: Long, min: BigDecimal?, max: BigDecimal? ->
            primary.read(current.toFloat())
            // A null min or max keeps the field's previous value, so a null min after 18.5 leaves
            // 18.5 in temperatureMin.
            temperatureMin.read(min?.toFloat() ?: temperatureMin.read())
            temperatureMax.read(max?.toFloat() ?: temperatureMax.read())
            addContentView()
        }
    }

    /**
     * Define the main [ConfigField] for this module.
     */
    override fun properties(): Array<ConfigField<*>> {
        return arrayOf(primary, temperatureMin, temperatureMax)
    }

    override fun title(): String = AntEnvironmentReceiver.title()

    override fun description(): String = AntEnvironmentReceiver.description()
}
