package app

import com.dradenia.locus.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Request for route computing.
 *
 * @param  type  type of computing
 */
class ComputeRouteRequest @JvmOverloads constructor(var type: Int, block: (ComputeRouteRequest.() -> Unit)? = null) {

    /** Compute mode [ComputeMode]  */
    val computeMode = ComputeMode.BASIC

    /** Source for computing routes.  */
    val computeSource = RoutePrefs.computeSource().value()

    /** Name for created route.  */
    var trackName: String = StringResources.get(R.string.track)

    /** List of some IDs - points, track... */
    val ids: MutableList<Int> = ArrayList()

    /** List of places.  */
    private val places: MutableList<Place> = ArrayList()

    /** List of no-go places.  */
    private var noGoPlaces = PlaceList(PlaceListSource.current().list())

    /** Optional course information that can be offered for better router computing.  */
    private var course = Float.NEGATIVE_INFINITY

    /**
     * Maneuver duration in seconds that is used for Alternative route computing.
     */
    private var avoidManeuverDuration = -1

    /** Round trip distance for RoundTip routing.  */
    private var roundTripDistance = 0

    /** Should compute instructions as part of routing. Default `true`  */
    var isComputeInstructions = true

    /** Flag if via places are allowed.  */
    var allowedViaPlaces = false

    /** Flag if alternatives are allowed.  */
    private var allowedAlternatives = false

    /** Report info if user is able to modify place in nodes. Default is `true`  */
    private var isAllowPlaceModification = true

    /** Report info if allow address fill for provided locations. Default is `true`.  */
    private var allowAddressFill = true

    /** Flag about the need to permanently save track from route.  */
    var isStorePermanently = false

    /** ID of parent folder of computed route.  */
    var storeFolderId = -1L

    /**
     * Defines type of guide that should be used. See [GuideType] class.
     */
    var guideType = GuideType.TYPE_NAVIGATION

    /** Number of places in request.  */
    val placeCount: Int
        get() = places.size

    /**
     * Runs after every property initializer above, so the block sees the defaults and its
     * assignments override them.
     */
    init {
        block?.invoke(this)
    }

    /**
     * Set course information for routing. Default value is [Float.NEGATIVE_INFINITY]
     */
    fun setCourse(course: Float) {
        // No range check is made; passing Float.NEGATIVE_INFINITY restores the default.
        this.course = course
    }

    /**
     * Set maneuver duration for Alternative route computing method.
     *
     * @param maneuverDurationSec maneuver duration in seconds
     */
    fun setAvoidManeuverDuration(maneuverDurationSec: Int) {
        // Stored as given, without any range check; the default is -1.
        avoidManeuverDuration = maneuverDurationSec
    }

    /**
     * Store list of no-go places
     *
     * @param noGoPlaces list of no-go places
     */
    fun setNoGoPlaces(noGoPlaces: PlaceList) {
        // Replaces the list taken from PlaceListSource when the request was constructed.
        this.noGoPlaces = noGoPlaces
    }

    /**
     * Mark that user is able to modify places in containers.
     * Default is `true`
     *
     * @param allowPlaceModification allow places modification
     */
    fun setAllowPlaceModification(allowPlaceModification: Boolean) {
        this.isAllowPlaceModification = allowPlaceModification
    }

    /**
     * Add place to computing.
     *
     * @param type     type of place - start, middle, end...
     * @param title    title of place (optional)
     * @param location location of place
     * @param report    report about invalid location, useful for better user feedback
     *
     * @return `true` if place was successfully added to request
     */
    fun addPlace(type: Int, title: CharSequence, location: Location2, report: Boolean): Boolean {
        // check if location is valid, places of type 10104 skip this check
        if (type != 10104 && !location.isValid) {
            // report only controls the user message. The debug log and the false result happen
            // either way.
            if (report) UserMessages.show(R.string.invalid_value)
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "addPlace($location), invalid location")
            }
            // A rejected place is not added, so placeCount is unchanged.
            return false
        }

        // add new place to request
        places.add(Place(type, title, location))
        return true
    }

    /**
     * index must be in 0 until placeCount, otherwise the list throws IndexOutOfBoundsException.
     */
    fun getPlace(index: Int): Place {
        return places[index]
    }

    /**
     * Replaces an existing place only and cannot append, so index has the same range as in
     * getPlace.
     */
    fun setPlace(index: Int, value: Place) {
        places[index] = value
    }

    /**
     * ids and places are printed as counts only, so their contents never show in this text.
     */
    override fun toString(): String {
        return ("ComputeRouteRequest [" +
                "type: ${type}, " +
                "computeMode: ${computeMode}, " +
                "computeSource: ${computeSource}, " +
                "trackName: ${trackName}, " +
                "ids: ${ids.size}, " +
                "places: ${places.size}, " +
                "noGoPlaces: ${noGoPlaces}, " +
                "course: ${course}, " +
                "avoidManeuverDuration: ${avoidManeuverDuration}, " +
                "roundTripDistance: ${roundTripDistance}, " +
                "isComputeInstructions: ${isComputeInstructions}, " +
                "allowedViaPlaces: ${allowedViaPlaces}, " +
                "isAllowPlaceModification: ${isAllowPlaceModification}, " +
                "allowedAlternatives: ${allowedAlternatives}, " +
                "allowAddressFill: ${allowAddressFill}, " +
                "isStorePermanently: ${isStorePermanently}, " +
                "storeFolderId: ${storeFolderId}, " +
                "guideType: ${guideType}, " +
                "numOfPlaces: ${placeCount}]")
    }

    companion object {

        /** Maximal number of places in request.  */
        const val MAX_PLACES = 8
    }
}
