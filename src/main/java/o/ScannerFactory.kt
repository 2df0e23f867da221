/*
 * Manages a two-stage access flow for a sensor setting. createPending issues the first request,
 * going through the activity when the stored device id is blank and making a direct request
 * otherwise; its callback goes to handleResult. An accepted result reaches startTimed, which binds
 * components and, for a combined subscriber, opens a second request whose successful result is
 * kept and recorded. release cancels that request and closes the kept result.
 */
package o

import android.app.Activity
import android.content.Context
import java.math.BigDecimal

class ScannerFactory(host: Host) : BaseSetting(SensorType.ANT_BICYCLE_SPD_CAD, host) {
    private val systemFilter = SystemFilter()
    private val filter = Name()
    private val allocate = Allocate(false)

    private var pending: PendingTask<*>? = null
    private var accessResult: AccessResult? = null

    companion object {

        /**
         * Passes the subscriber to startTimed only when acceptResult approves it with the reported
         * states; otherwise nothing happens.
         */
        private fun handleResult(
            factory: ScannerFactory,
            subscriber: DecimalSubscriber,
            accessState: AccessState,
            deviceState: DeviceState,
        ) {
            when {
                factory.acceptResult(subscriber as AccessResult, accessState, deviceState) -> factory.startTimed(subscriber)
                else -> {}
            }
        }


        /**
         * Ignores every state but SUCCESS. On success it keeps the result so release can close it,
         * and records it with the wheel circumference divided by 1000 (2096 becomes 2.096).
         */
        private fun onTimedResult(
            factory: ScannerFactory,
            result: TimedSubscriber,
            accessState: AccessState,
            deviceState: DeviceState,
        ) {
            when (accessState) {
                AccessState.SUCCESS -> {
                    factory.accessResult = result as AccessResult
                    factory.record(
                        result,
                        factory.filter,
                        factory.allocate,
                        BigDecimal(factory.state.wheelCircumference() / 1000.0),
                    )
                }

                else -> {}
            }
        }

    }

    private fun startTimed(subscriber: DecimalSubscriber) {
        bindFilter(subscriber, systemFilter)

        bindStatus(subscriber as StatusSubscriber, statusComponent())

        // Non-combined subscribers stop here, leaving pending null.
        if (subscriber.isCombined()) {
            pending = TimedSubscriber.requestAccess(
                ContextHolder.context as Context,
                subscriber.deviceNumber(),
                0,
                true,
                { result, accessState, deviceState -> onTimedResult(this@ScannerFactory, result, accessState, deviceState) },
                Section(),
            )
        }
    }

    override fun createPending(): PendingTask<*> {
        return when {
            StringUtils.isBlank(state.deviceId()) -> DecimalSubscriber.requestAccessFromActivity(
                ContextHolder.activity as Activity,
                ContextHolder.context as Context,
        { subscriber, accessState, deviceState -> handleResult(this@ScannerFactory, subscriber, accessState, deviceState) },
                stateReceiver(),
        )

        else -> DecimalSubscriber.requestAccess(
                ContextHolder.context as Context,
                0,
                0,
                false,
        { subscriber, accessState, deviceState -> handleResult(this@ScannerFactory, subscriber, accessState, deviceState) },
                stateReceiver(),
        )
        }
    }

    /**
     * Base release runs first; nulling both fields makes a second release skip them.
     */
    override fun release() {
        super.release()
        pending?.cancel()
        pending = null
        accessResult?.close()
        accessResult = null
    }

    override fun title(): String = DecimalSubscriber.title()

    override fun subtitle(): String = DecimalSubscriber.subtitle()

    override fun children(): Array<Component<*>> =
        arrayOf(systemFilter, filter, allocate, statusComponent())

    /**
     * Only the two filters count; the allocate and status components are not consulted.
     */
    override fun isBusy(): Boolean = systemFilter.isActive() || filter.isActive()
}
