/*
 * Stand-in for the route computation engine beneath RouteCalculator (its finder and job, results,
 * builder, renderer, routing parameters and invalidated routes): nothing of that engine is in this
 * app's source. Called from RouteCalculator (the navigate-to screen's compute). A route is computed
 * as the crow flies, one straight part between each two points of the request; the rendered route
 * is guided along on the main screen (TrackGuide, navigation or guidance as the request asks).
 */
package o

import app.Logger4
import common.RouteType
import common.ViaPoint

/** Listener of a route computation: its parts as they are computed, then its end. */
interface RouteComputeListener {

    /** A part of the route was computed. */
    fun onPart(result: RouteResult) {}

    fun onFinished(evaluator: RouteEvaluator)
}

/** Outcome of a route computation: [code] 12500 when the route was computed. */
class RouteEvaluator(private val code: Int) {

    fun code(): Int = code

    override fun toString(): String = "RouteEvaluator[$code]"
}

/** One computed part of a route: its points in order. */
class RouteResult(val points: List<Location2>)

/** Finder of the route of a definition: a straight part between each two of its points. */
class RouteFinder(private val converter: RouteConverter, private val listener: RouteComputeListener) {

    fun compute() {
        for (i in 0 until converter.size() - 1) {
            val from = converter[i].location ?: continue
            val to = converter[i + 1].location ?: continue
            listener.onPart(RouteResult(listOf(from, to)))
        }
        listener.onFinished(RouteEvaluator(12500))
    }

    companion object {

        /** The route could not be computed. */
        fun onFailed(evaluator: RouteEvaluator) {
            Logger4.w("RouteFinder", "onFailed($evaluator)")
        }
    }
}

/** Computation of a route that starts at the current location (the request has resolved it). */
class RouteJob(private val converter: RouteConverter, private val listener: RouteComputeListener) {

    fun converter(): RouteConverter = converter

    fun start() {
        RouteFinder(converter, listener).compute()
    }

    fun cancel() {}
}

/** Releases what a computation holds of a route: its parts to compute. */
object RouteReleaser {

    fun release(converter: RouteConverter) {
        converter.invalidatedParts().clear()
    }
}

/** Flags of a computed route. */
class RouteFlags {

    companion object {

        fun of(definition: RouteDefinition): RouteFlags = RouteFlags()
    }
}

/** A computed route: its track, the parts joined. */
class RouteInfo(val track: Track2) {

    fun applyFlags(flags: RouteFlags?) {}
}

/** Joins the parts of a route into one track. */
object RouteBuilder {

    fun build(parts: List<RouteResult>, keepParts: Boolean, join: Boolean): RouteInfo? {
        if (parts.isEmpty()) {
            return null
        }
        val track = Track2()
        for (part in parts) {
            val points = if (track.locations.isEmpty()) part.points else part.points.drop(1)
            track.locations.addAll(points)
        }
        var length = 0.0
        for (i in 1 until track.locations.size) {
            length += track.locations[i - 1].distanceTo(track.locations[i])
        }
        track.setLength(length)
        return RouteInfo(track)
    }
}

/** Shows a computed route: guided along as navigation to its target, or as a preview. */
object RouteRenderer {

    class Builder(val info: RouteInfo, val mode: Byte) {

        var label = ""
            private set
        private var target: ViaPoint? = null
        internal var preview = false
            private set

        fun start(label: String, show: Boolean, fromFixedPoint: Boolean) {
            this.label = label
            info.track.name = label
        }

        fun setTarget(target: ViaPoint) {
            this.target = target
        }

        fun setPreview(preview: Boolean) {
            this.preview = preview
        }
    }

    /** The route of [builder] is guided along on the main screen. */
    fun post(builder: Builder) {
        val type = if (builder.preview) RouteType.TYPE_GUIDE else RouteType.TYPE_NAVIGATION
        val guide = TrackGuide(builder.info.track, type, 0, GuideMode.BASIC)
        AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(guide.getDestinationDistance(),
                guide.getTargetBearing(), Double.NaN, guide.text))
        Navigation.isActive = !builder.preview
    }
}

/** A route whose part has to be computed again. */
class RouteDefinition(private val points: List<Location2>) {

    fun points(): List<Location2> = points
}

/** The route no longer holds from the current location: [invalidatedRoute] is to be computed. */
class RouteException(private val route: RouteDefinition, val routeType: Int) : Exception() {

    fun invalidatedRoute(): RouteDefinition = route
}

/** Routing of the app: the route type a computation runs with. */
object Routing {

    fun routeMode(): RouteMode = RouteMode
}

object RouteMode {

    /** Route type to compute [e]'s route again with. */
    fun compute(e: RouteException): Int = e.routeType
}

/** A route manager (routing service) a computation uses. */
class RouteManager

/** Routing parameters of a computation. */
class RouteParams(val items: List<Any>)

/** The current routing parameters. */
object RouteParamsProvider {

    fun get(): RouteParamsProvider = this

    fun items(): List<Any> = emptyList()
}
