/*
 * Reads a heart rate sensor with a single field. createRequest asks for access by search when the
 * parameter is blank, or by the parameter's Int value otherwise. It hands a request that passes
 * the name check to write together with that field, which properties also exposes.
 */
package o

/**
 * Heart rate sensor.
 */
class ParameterTable(config: ModuleConfig) : BaseSensor(SensorType.ANT_HEART_RATE_MONITOR, config) {

    private val name = ContractField()

    /**
     * Create new request which will handle data reading for current service.
     */
    override fun createRequest(): PendingTask<*> {
        val callback = AccessResult.ResultReceiver<RangeSubscriber> { request: RangeSubscriber?, result, state ->
            if (name(request, result, state)) {
                // A null request is skipped even when the name check passes, so write only ever
                // receives a non-null request.
                request?.let {
                    write(request, name)
                }
            }
        }
        return if (parameters().read().isBlank()) {
            RangeSubscriber.requestAccessWithSearch(AppContext.activity(),
                    AppContext.context(), callback, name())
        } else {
            RangeSubscriber.requestAccessByDevice(
                    AppContext.context(), parameters().read().toInt(), 0, callback,
                    name())
        }
    }

    /**
     * Define the main [ConfigField] for this module.
     */
    override fun properties(): Array<ConfigField<*>> {
        return arrayOf(name)
    }

    override fun title(): String = RangeSubscriber.title()

    override fun description(): String = RangeSubscriber.description()
}
