package o

import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.Logger4

/**
 * Class that governate computation of routes.
 *
 * We don't want to have more than one route computation taking place
 * simultaneously.
 */
object RouteCalculator {

    /**
     * Global is busy flag.
     */
    private var isBusy = false

    /**
     * Job that can be canceled.
     */
    private var activeJob: RouteJob? = null

    /**
     * Listener of the last recalculation.
     */
    private var pendingListener: RouteComputeListener? = null

    /**
     * Set global busy flag.
     */
    @JvmStatic
    fun setBusy(busy: Boolean) {
        // Set to true when a calculation on the dispatcher starts. WrappedListener sets it back to
        // false when that calculation finishes.
        isBusy = busy
    }

    /**
     * Most basic calculation of route based on the simplified definition.
     *
     * @param converter   reference to basic converter
     * @return `true` if computation started
     */
    fun calculate(converter: RouteConverter): Boolean {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "computeRoute($converter)")
        }
        // Only result 2 counts as failure. 0 (dispatcher path) and 1 (job path) both mean a
        // calculation was started.
        val res = calculate(converter, RouteListener(converter))
        val resLogger = LogCategory.default
        if (resLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(resLogger, null), "computeRoute($converter), res: $res")
        }
        // code 2 means invalid definition
        return res != 2
    }

    /**
     * Most basic calculation of route based on the simplified definition.
     *
     * @param converter   reference to basic converter
     * @return result code
     */
    fun calculate(converter: RouteConverter, listener: RouteComputeListener): Int {
        // check data
        if (converter.size() < 2) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "computeRoute(${converter.size()}, $listener), invalid definition"
                )
            }
            // Fewer than two points give no segment. This returns before cancelActiveJob, so an
            // invalid request leaves a running job untouched.
            return 2
        }

        // cancel previous calculation
        cancelActiveJob(false)

        // decide if we can decode things right now or prepare it on worker thread
        var isTopo = false
        // One point with the my-position id is enough to send the whole definition to the job
        // path. The scan stops at the first match.
        var i = 0
        val cntI = converter.size()
        while (i < cntI) {
            // point of my position
            if (converter[i].id() == 10104) {
                isTopo = true
                break
            }
            i++
        }

        // launch topology calculation, that can handle my location
        if (isTopo) {
            // The job is kept in activeJob, so the next calculate or cancelActiveJob can cancel
            // it.
            startJob(converter, listener)
            return 1
        }

        // now we are sure that topology data consists only from fixed points.
        val wrappedListener = WrappedListener(listener)

        // launch calculation on the UI thread
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "computeRoute(), before call 'runOnUiThreadDelayed'"
            )
        }
        // Runs on the DispatcherHolder dispatcher. This method returns 0 before the finder has
        // run.
        CoroutineScope(DispatcherHolder.get()).launch {
            // create invalidated route
            for (j in 0 until converter.size() - 1) {
                // Marks every segment between consecutive points as invalidated. With n points
                // this adds n-1 parts; for example, 4 points add 0, 1 and 2.
                converter.invalidatedParts().add(j)
            }

            // run calculation
            val startLogger = LogCategory.default
            if (startLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(startLogger, null),
                    "computeRoute(" +
                    converter.size() + ", " + listener + "), started"
                )
            }
            // The busy flag and the Started event come before compute. WrappedListener clears the
            // flag and posts Stopped when it finishes.
            setBusy(true)
            EventBus.getDefault().post(GuidanceEvents.Started())
            val finder = RouteFinder(converter, wrappedListener)
            finder.compute()
        }
        return 0
    }

    /**
     * Recalculate route directly based on invalidation exception and reference to original
     * data.
     *
     * @param e          invalidation exception
     * @param track      real track
     * @param originTM   original track manager
     */
    fun recalculate(
        e: RouteException,
        track: Track?,
        originTM: RouteManager?,
        id: Int
    ) {
        // Any exception while building the definition is logged and swallowed, and then no
        // calculation starts.
        try {
            val d = e.invalidatedRoute()
            val renderMode = AppContext3.routing().routeMode().compute(e)
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "recalculate($e, $track, $d, $renderMode)"
                )
            }

            // prepare definition converter
            val listener = JobListener(track, e, id)
            // Replaces any listener stored by an earlier recalculation.
            pendingListener = listener
            val converter = RouteConverter(renderMode)

            // add initial points
            var ln = LocationTracker.currentLocationOrNull(true)

            // switch between simple and topological calculation
            var type = 10104
            // Without a current location, the last known one is used and the start type becomes
            // 10105. calculate then finds no my-position point and takes the dispatcher path.
            if (ln == null) {
                ln = LocationTracker.lastLocationOrNull()
                type = 10105
            }
            converter.add(type, "", ln, false)

            // add previous track
            if (track != null) {
                // The second point is either the track's location or a point built from the
                // invalidated route's points.
                converter.add(10107, track.name, track.location, false)
            } else {
                converter.add(10103, "", d.points().last(), false)
            }

            // add invalidated part of the route
            val flags = RouteFlags.of(d)
            converter.setFlags(flags)

            // check if calculation is topo
            if (type == 10104) {
                // ln is non-null here, because type stays 10104 only when currentLocation returned
                // a value.
                converter.setStartTime(ln!!.time())
                converter.setJoinTolerance(5)
            }

            // add current routing params together with the original manager
            if (originTM != null) {
                // Copies the provider's items into a new list, so adding originTM leaves the
                // provider's list unchanged.
                val modifiedParams: MutableList<Any> = ArrayList<Any>(
                    RouteParamsProvider.get().items()
                )
                modifiedParams.add(originTM)
                converter.setParams(RouteParams(modifiedParams))
            }

            // launch calculation
            calculate(converter, listener)
        } catch (e1: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e1, LogFormatter.format(logger, null), "recalculate()")
            }
        }
    }

    /**
     * Start job that is able to handle my position.
     */
    private fun startJob(converter: RouteConverter, listener: RouteComputeListener) {
        val job = RouteJob(converter, listener)
        activeJob = job
        job.start()
    }

    /**
     * Cancel active job and post event about it.
     */
    fun cancelActiveJob(release: Boolean) {
        // The Finished event is posted on every call, even when no job was active.
        val job = activeJob
        if (job != null) {
            if (release) {
                // Only callers passing true hand the converter to RouteReleaser. calculate passes
                // false.
                RouteReleaser.release(job.converter())
            }
            job.cancel()
            activeJob = null
        }
        EventBus.getDefault().post(GuidanceEvents.Finished())
    }

    /**
     * Wrapper for navigation listener.
     *
     * @param innerListener      inner listener
     */
    class WrappedListener internal constructor(
        private val innerListener: RouteComputeListener
    ) : RouteComputeListener {

        /**
         * The inner listener runs first, so it still sees the busy flag set and Stopped not yet
         * posted.
         */
        // parts go on to the inner listener
        override fun onPart(result: RouteResult) {
            innerListener.onPart(result)
        }

        override fun onFinished(evaluator: RouteEvaluator) {
            innerListener.onFinished(evaluator)
            setBusy(false)
            EventBus.getDefault().post(GuidanceEvents.Stopped())
        }
    }

    /**
     * Wrapper for internal result holder.
     */
    class RouteListener internal constructor(private val converter: RouteConverter) : RouteComputeListener {

        /**
         * List of partial results.
         */
        private val routes: MutableList<RouteResult> = ArrayList<RouteResult>()

        // the finder's partial results are kept for the route
        override fun onPart(result: RouteResult) {
            routes.add(result)
        }

        override fun onFinished(evaluator: RouteEvaluator) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "computeRoute(), onFinished($evaluator"
                )
            }
            // A route is built only for code 12500 with at least one partial result. Any other
            // outcome, including 12500 with no parts, releases the converter and reports failure.
            if (evaluator.code() == 12500 && !routes.isEmpty()) {

                // join all partial segments
                val info = RouteBuilder.build(routes, false, true)

                // check if we have topological calculation or not
                info!!.applyFlags(converter.buildFlags())
                // True when the first point has the my-position id. Its negation is passed to
                // start.
                val isRenderAvailable = converter.get(0).id() == 10104

                // if navigation, directly switch data in real navigation
                if (converter.isNavigating()) {
                    // The two branches differ only in that navigation sets the target and the
                    // other branch sets preview mode.
                    val rp = RouteRenderer.Builder(info, (0x48).toByte())
                    rp.start(converter.label(), true, !isRenderAvailable)
                    rp.setTarget(converter.target())
                    RouteRenderer.post(rp)
                } else {
                    // otherwise update direct route
                    val rp = RouteRenderer.Builder(info, (0x48).toByte())
                    rp.start(converter.label(), true, !isRenderAvailable)
                    rp.setPreview(true)
                    RouteRenderer.post(rp)
                }
            } else {

                // some problem, release active part of the route
                RouteReleaser.release(converter)
                RouteFinder.onFailed(evaluator)
            }
        }
    }

    /**
     * Listener for invalidation recompute.
     */
    class JobListener internal constructor(
        private val track: Track?,
        private val e: RouteException,
        private val id: Int
    ) : RouteComputeListener {
        override fun onFinished(evaluator: RouteEvaluator) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logger, null),
                    "recalculate:onFinished($evaluator)"
                )
            }
        }
    }
}
