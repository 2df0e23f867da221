/*
 * Reads a stride speed-and-distance sensor. createRequest asks for access, either by search or by
 * the configured parameter, and once the result passes the name check, bindCallbacks subscribes to
 * the request's events. Each event writes its value into one of the private fields and then calls
 * addContentView. properties exposes those fields plus the one returned by
 * addOnConfigurationChangedListener.
 */
package o

import java.math.BigDecimal

/**
 * Stride based speed and distance sensor.
 *
 * Optional parameter - sensor ID
 */
class Signature(config: ModuleConfig) : BaseSensor(SensorType.ANT_STRIDE_SPD_DIST, config) {

    /** Fields. */
    private val filter = SystemFilter(isVisible = false)
    private val name = NameField(isVisible = false)
    private val speed = Allocate()
    private val time = LoadField()

    /**
     * Create new request which will handle data reading for current service.
     */
    override fun createRequest(): PendingTask<*> {
        val callback = AccessResult.ResultReceiver<ScanRequest> { request: ScanRequest?, result, state ->
            if (name(request, result, state)) {
                bindCallbacks(request!!)
            }
        }
        // A blank parameter means search. Otherwise the parameter must parse as an Int, so "42"
        // gives 42, and non-numeric text throws NumberFormatException.
        return if (parameters().read().isBlank()) {
            ScanRequest.requestAccessWithSearch(AppContext.activity(),
                    AppContext.context(), callback, name())
        } else {
            ScanRequest.requestAccessByDevice(
                    AppContext.context(), parameters().read().toInt(), 0, callback,
                    name())
        }
    }

    /**
     * Bind callbacks for given [action].
     *
     * @param action action to use
     */
    private fun bindCallbacks(action: ScanRequest) {
        action.write { l: Long, set, value: BigDecimal ->
            name.read(value.toFloat())
            addContentView()
        }

        action.subscribeFilterEvent { l: Long, set, value: BigDecimal ->
            filter.read(value.toInt())
            addContentView()
        }

        action.read { l: Long, set, value: BigDecimal ->
            speed.read(value.toFloat())
            addContentView()
        }

        // The time value is doubled before it is stored, so 15 is stored as 30.
        action.subscribeTimeEvent { l: Long, set, value: Long ->
            time.read(value * 2)
            addContentView()
        }

        // This write overload takes six arguments and uses only the fourth. It converts that
        // argument with name() and stores it in the field returned by
        // addOnConfigurationChangedListener.
        action.write { _, _, _, batteryStatus, _, _ ->
            val field = addOnConfigurationChangedListener()
            field.read(name(batteryStatus))
            addContentView()
        }
    }

    /**
     * Define the main [ConfigField] for this module.
     */
    override fun properties(): Array<ConfigField<*>> {
        return arrayOf(filter, name, time, speed, addOnConfigurationChangedListener())
    }

    override fun title(): String = ScanRequest.title()

    override fun description(): String = ScanRequest.description()
}
