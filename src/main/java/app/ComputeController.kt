/*
 * Runs a computation in stages. start prechecks the input with a strategy chosen by the input's
 * id. It then asks the service manager to initialize the input's service, validates that service
 * once it reports ready, resolves the compute type, prepares points and launches a coroutine job.
 * Every early exit or failure is sent to the callback as a ComputeResult, so each stage either
 * hands off to the next or ends the flow. The step counter and the job are shared between stages,
 * and start resets step before stage two reads it; the companion's handleResult turns a result
 * into a delayed dialog.
 */
package app

import common.CustomDialog

import o.ThemeColors
import o.AppContext

import android.content.Context
import com.dradenia.locus.core.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Shared controller for compute.
 */
class ComputeController(
        private val converter: ComputeInput,
        private val callback: ComputeCallback) {

    /** Retrieve strategy for input type. */
    private val strategy: ComputeStrategy = ComputeStrategy.forInput(converter.inputId)

    /** Number of current compute step. */
    private var step: Int = 0

    /** Asynchronous computation job. */
    private var job: Job? = null


    /**
     * Run execution of the task. Result is passed to the callback.
     */
    fun start() {
        // validate inputs
        val validationResult = strategy.precheck(converter)
        // A non-null precheck result means the input was rejected; it goes straight to the
        // callback and no service is initialized.
        if (validationResult != null) {
            callback.onResult(validationResult)
            return
        }

        // Resetting here makes a repeated call to start begin again from the first step.
        step = 0
        doComputeStep2()
    }

    /**
     * Init directions service.
     */
    private fun doComputeStep2() {
        // Logging is gated by the default category's minimum priority, so the message string is
        // built only when the level passes.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "doComputeStep2(), compute: ${step < converter.steps.size}")
        }

        // check if all steps are already computed
        if (step >= converter.steps.size) {
            // Reached when step is at or past the end of steps; for example, with zero steps, 0 >=
            // 0 holds and the flow reports success before any service is touched.
            callback.onResult(ComputeResult.success())
            return
        }

        // ask for initialization of service
        val service = AppContext.get().serviceManager.initService(converter.serviceKey)
        // The flow continues only inside this callback, so doComputeStep2 returns before onReady
        // or onError decides whether computation proceeds.
        service.addCallback(object : ServiceInitializer.SimpleCallback() {
            override fun onReady() {
                val readyLogger = LogCategory.default
                if (readyLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(readyLogger, null),
                            "doComputeStep2, service correctly initialized")
                }

                // validate service for inputs
                val serviceValidationResult = strategy.validate(service, converter)
                // Same contract as the precheck: a non-null result is passed to the callback and
                // the flow stops.
                if (serviceValidationResult != null) {
                    callback.onResult(serviceValidationResult)
                    return
                }

                // continue with computation
                doComputeStep3(service)
            }

            override fun onError(message: CharSequence) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(errorLogger, null),
                            "doComputeStep2, problem with init of service: $message")
                }
                // A failed initialization is reported with the fixed code 12501 and the service
                // key in the text; the service's own message goes only to the log.
                val result = ComputeResult(12501,
                        "T: Cannot obtain instance of DirectionsSource, id: ${converter.serviceKey}")
                callback.onResult(result)
            }
        })
    }

    /**
     * Double check final inputs with service used, convert inputs and
     * run asynchronous task.
     *
     * @param service service used for computation
     */
    private fun doComputeStep3(service: ServiceInitializer) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "doComputeStep3($service)")
        }

        // get compute type to be used
        val newComputeType = AppContext.get().serviceManager.resolveType(service, converter.computeType)
        // A negative value from resolveType ends the flow with code 12503.
        if (newComputeType < 0) {
            val result = ComputeResult(12503,
                    "T: Invalid compute type, required: ${converter.computeType}")
            callback.onResult(result)
            return
        } else if (newComputeType != converter.computeType) {
            // The service substituted a different type, so the converter is updated and later code
            // sees the type actually used.
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogger, null),
                        "doComputeStep3($service, $converter), " +
                        "original type '${converter.computeType}' not valid, using: $newComputeType")
            }

            // save compute type into task
            converter.computeType = newComputeType
        }

        // prepare points for final computation
        val markers = strategy.createPoints(service, step, converter)

        // run task
        ComputeTag("compute()").build()
        val marker = object : ServiceInitializer.Marker {}

        // The coroutine runs on the dispatcher from DispatcherHolder and reads the steps entry at
        // the current step index; its Job is kept in job.
        job = CoroutineScope(DispatcherHolder.get()).launch {
            converter.steps[step]
        }
    }


    /**
     * handleResult needs no controller instance, so it can be applied to any ComputeResult.
     */
    companion object {

        /**
         * Handle compute result. Message is shown for all results except
         * special cases.
         */
        fun handleResult(evaluator: ComputeResult) {

            // don't show dialog for special cases
            if (evaluator.code == 12502 || evaluator.code == 12504) {
                // Results with code 12502 or 12504 produce no dialog at all.
                return
            }

            // show message with small delay
            UiScheduler.postDelayed(500L) {
                // Runs after a 500 ms delay; message is a local copy, so a fatal result can swap
                // in default text without changing the result itself.
                var message = evaluator.message
                CustomDialog.Builder(DialogBuilder.Position.WARNING_TOP,
                        DialogBuilder.Duration.LONG)
                        .apply {
                            if (evaluator.fatal) {
                                // A fatal result with a null or empty message gets the generic
                                // text, and the guidance text is always appended after a blank
                                // line.
                                if (!message.isNotNullOrEmpty()) {
                                    message = ResourceResolver.getString(R.string.track_cannot_be_computed)
                                }
                                addText("$message\n\n${ResourceResolver.getString(R.string.guidance_compute_error)}")
                                addIcon(IconBuilder.Factory.create(IconBuilder.DEFAULT, R.drawable.ic_warning)
                                        .tint(ThemeColors.current.textPrimary)
                                        .build())
                                setIcon(IconBuilder.Factory.create(IconBuilder.DEFAULT, R.drawable.ic_bt_config)
                                        .tint(ThemeColors.current.textPrimary)
                                        .build())
                                // The fatal dialog's action only shows a toast in the current
                                // activity, cast to a nullable Context.
                                addAction {
                                    ToastUtils.showMessage(ActivityHolder.current() as Context?, 50)
                                }
                            } else {
                                addText(message)
                                // A non-fatal dialog gets icons and a retry action only when
                                // iconRes is non-zero and a retry listener exists; otherwise it
                                // shows just the text.
                                if (evaluator.iconRes != 0 && evaluator.retryListener != null) {
                                    addIcon(IconBuilder.Factory.create(IconBuilder.DEFAULT, R.drawable.ic_warning)
                                            .tint(ThemeColors.current.textPrimary)
                                            .build())
                                    setIcon(IconBuilder.Factory.create(IconBuilder.DEFAULT, evaluator.iconRes)
                                            .tint(ThemeColors.current.textPrimary)
                                            .build())
                                    // The non-null assertion rests on the check above; the
                                    // listener is called with a null view.
                                    addAction { evaluator.retryListener!!.onClick(null) }
                                }
                            }
                        }.show()
            }
        }
    }
}
