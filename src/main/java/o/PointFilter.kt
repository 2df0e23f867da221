/*
 * Holds one saved point-list filter, keyed by folder id, and decides for each point whether it is
 * shown. It covers name text or regex, a date window, a maximum distance, folder or type ids, and
 * geocaching flags, ranges, sizes, attributes and favorites. update copies another filter's
 * criteria and notifies only when something differed. isActive reports whether any criterion
 * departs from its default. isValid runs matchesFilter and applies inversion. fromValueMap and
 * toValueMap convert every field to and from a ValueMap, so a new field must be added to both.
 */
package o

import java.util.Hashtable
import java.util.regex.Pattern
import app.Logger4

/**
 * Main point filter class.
 */
class PointFilter(folderId: Long) : StorableSettings("KEY_S_POINTS_FILTER_$folderId") {


    /**
     * Flag that helps to determine, if regex is supported on current platform or not.
     */
    companion object {

        // version of this Object
        const val VERSION = 8

        /**
         * Read from a boolean resource on first use and then cached for the process, so a regex
         * name filter is applied only on platforms where this resource is true.
         */
        private val supportRegex = lazy {
            ResourceUtils.getBoolean(com.dradenia.locus.core.R.bool.point_filter_support_regex)
        }

        val isRegexSupported: Boolean
            get() = supportRegex.value
    }


    // name of filter
    var name = ""

    // string used to filter by name in point list (simple contain function)
    var byName = ""

    // if filter string will be treated as regular expression
    var byNameAsRegex = false

    // list of folders allowed in filter
    var filterImg: MutableList<String> = ArrayList()
        /**
         * The list can be replaced only through update or fromValueMap, but its contents stay
         * mutable; an empty list means no folder or type restriction.
         */
        private set

    // flag if start date filter is used
    var dateFromEnabled = false

    // start date if is used
    var dateFrom = System.currentTimeMillis()

    // flag if end date filter is used
    var dateToEnabled = false

    // end date if is used
    var dateTo = System.currentTimeMillis()

    // flag if maximal distance filter is used
    var maxDistEnabled = false

    /**
     * Used only when maxDistEnabled is set; Float.POSITIVE_INFINITY also turns the distance check
     * off.
     */
    var maxDist = 0f

    // inversion of filter
    var invert = false

    // states of found, not found, disabled, archived, own and computed flags
    // (0 = flag must not be set, 1 = any, 2 = flag must be set)
    var gcFound = 1
    var gcNotFound = 1
    var gcDisabled = 1
    var gcArchived = 1
    var gcOwn = 1
    var gcComputed = 1

    // difficulty range
    var difficultyFrom = 1f
    /**
     * Difficulty and terrain bounds are inclusive; the defaults 1 to 5 are treated by isActive as
     * "no restriction".
     */
    var difficultyTo = 5f

    // terrain range
    var terrainFrom = 1f
    var terrainTo = 5f

    // state of premium only flag
    var gcPremiumOnly = 1

    // allow micro containers
    var sizeMicro = true

    // allow small containers
    var sizeSmall = true

    // allow regular containers
    var sizeRegular = true

    // allow large containers
    var sizeLarge = true

    // allow containers of other size
    var sizeOther = true

    // flag that filter by minimal number of favorites
    var favoritesEnabled = false
    /**
     * Used only when favoritesEnabled is true; points with fewer favorites than this are rejected.
     */
    var favoritesMinimum = 0

    // GC attributes and their required states
    private var attributes = Hashtable<Int, Int>()

    init {
        setLabel("")
    }

    // updates whole filter from incoming filter
    // @return false if no change was done
    fun update(filter: PointFilter): Boolean {
        // Compares each criterion with the incoming filter, copies it when it differs and records
        // whether anything changed; name is not copied.
        var different = false
        if (byName != filter.byName) {
            byName = filter.byName
            different = true
        }
        if (byNameAsRegex != filter.byNameAsRegex) {
            byNameAsRegex = filter.byNameAsRegex
            different = true
        }
        // Equal sizes plus every incoming entry being present counts as equal, so order is
        // ignored; otherwise this filter takes the other filter's list object itself, not a copy.
        if (filterImg.size != filter.filterImg.size || !filter.filterImg.all { filterImg.contains(it) }) {
            filterImg = filter.filterImg
            different = true
        }
        if (dateFromEnabled != filter.dateFromEnabled) {
            dateFromEnabled = filter.dateFromEnabled
            different = true
        }
        // Runs after dateFromEnabled has been updated, so a start date is copied only while
        // enabled; a disabled filter keeps its old dateFrom and reports no change for it.
        if (dateFromEnabled && dateFrom != filter.dateFrom) {
            dateFrom = filter.dateFrom
            different = true
        }
        if (dateToEnabled != filter.dateToEnabled) {
            dateToEnabled = filter.dateToEnabled
            different = true
        }
        if (dateToEnabled && dateTo != filter.dateTo) {
            dateTo = filter.dateTo
            different = true
        }
        if (maxDistEnabled != filter.maxDistEnabled) {
            maxDistEnabled = filter.maxDistEnabled
            different = true
        }
        // Unlike the dates, maxDist is copied even when the distance filter is disabled.
        if (maxDist != filter.maxDist) {
            maxDist = filter.maxDist
            different = true
        }
        if (invert != filter.invert) {
            invert = filter.invert
            different = true
        }
        if (gcFound != filter.gcFound) {
            gcFound = filter.gcFound
            different = true
        }
        if (gcNotFound != filter.gcNotFound) {
            gcNotFound = filter.gcNotFound
            different = true
        }
        if (gcDisabled != filter.gcDisabled) {
            gcDisabled = filter.gcDisabled
            different = true
        }
        if (gcArchived != filter.gcArchived) {
            gcArchived = filter.gcArchived
            different = true
        }
        if (gcOwn != filter.gcOwn) {
            gcOwn = filter.gcOwn
            different = true
        }
        if (gcComputed != filter.gcComputed) {
            gcComputed = filter.gcComputed
            different = true
        }
        if (difficultyFrom != filter.difficultyFrom) {
            difficultyFrom = filter.difficultyFrom
            different = true
        }
        if (difficultyTo != filter.difficultyTo) {
            difficultyTo = filter.difficultyTo
            different = true
        }
        if (terrainFrom != filter.terrainFrom) {
            terrainFrom = filter.terrainFrom
            different = true
        }
        if (terrainTo != filter.terrainTo) {
            terrainTo = filter.terrainTo
            different = true
        }
        if (gcPremiumOnly != filter.gcPremiumOnly) {
            gcPremiumOnly = filter.gcPremiumOnly
            different = true
        }
        if (sizeMicro != filter.sizeMicro) {
            sizeMicro = filter.sizeMicro
            different = true
        }
        if (sizeSmall != filter.sizeSmall) {
            sizeSmall = filter.sizeSmall
            different = true
        }
        if (sizeRegular != filter.sizeRegular) {
            sizeRegular = filter.sizeRegular
            different = true
        }
        if (sizeLarge != filter.sizeLarge) {
            sizeLarge = filter.sizeLarge
            different = true
        }
        if (sizeOther != filter.sizeOther) {
            sizeOther = filter.sizeOther
            different = true
        }
        // Maps count as equal when sizes match and every incoming key maps to the same state, e.g.
        // {5:1} vs {5:2} differs.
        if (attributes.size != filter.attributes.size) {
            different = true
        } else {
            filter.attributes.forEach { entry ->
                if(!attributes.containsKey(entry.key) || attributes[entry.key] != entry.value) {
                    different = true
                }
            }
        }
        // The attribute map is always replaced with the incoming entries, whether or not a
        // difference was found.
        attributes.clear()
        attributes.putAll(filter.attributes)
        if (favoritesEnabled != filter.favoritesEnabled) {
            favoritesEnabled = filter.favoritesEnabled
            different = true
        }
        if (favoritesMinimum != filter.favoritesMinimum) {
            favoritesMinimum = filter.favoritesMinimum
            different = true
        }

        // if any change, notify about it
        if (different) {
            // Listeners are notified only once per update, and only if at least one field
            // differed.
            notifyChanged()
        }
        return different
    }

    /**
     * A missing key reads as 0, the same state that setAttribute uses to clear an attribute.
     */
    fun getAttribute(key: Int): Int {
        return this.attributes[key] ?: 0
    }

    fun setAttribute(key: Int, state: Int) {
        // Removing first means any state outside 1 to 4, such as 0, just clears the attribute.
        attributes.remove(key)
        // only states 1 (yes), 2 (no), 3 (missing) and 4 (not available) are stored
        when (state) {
            1,
            2,
            3,
            4 -> {
                this.attributes[key] = state
            }
        }
    }

    // check if filter is active; with allData also geocaching parameters are checked
    fun isActive(allData: Boolean): Boolean {
        // Each check can only set ret to true, so the order of checks does not matter.
        var ret = false
        // Trimming every char up to a space removes whitespace and control chars, so a name filter
        // of only spaces does not count.
        if (StringUtils.isNotEmpty(byName.trim { it <= ' ' })) {
            ret = true
        }
        if (dateFromEnabled) {
            ret = true
        }
        if (dateToEnabled) {
            ret = true
        }
        if (invert) {
            ret = true
        }
        // An enabled distance filter with maxDist 0 is not counted as active.
        if (maxDistEnabled && maxDist > 0) {
            ret = true
        }
        if (allData) {
            // Flag states 1 mean "any"; a state of 0 or 2 on any flag makes the filter active.
            if (gcFound != 1 || gcNotFound != 1 || gcDisabled != 1
                    || gcArchived != 1 || gcOwn != 1 || gcComputed != 1) {
                ret = true
            }
            if (gcPremiumOnly != 1) {
                ret = true
            }
            if (!(sizeMicro && sizeSmall && sizeRegular
                    && sizeLarge && sizeOther)) {
                ret = true
            }
            if(attributes.isNotEmpty()) {
                ret = true
            }
            if (difficultyFrom != 1f || difficultyTo != 5f) {
                ret = true
            }
            if (terrainFrom != 1f || terrainTo != 5f) {
                ret = true
            }
            if(favoritesEnabled && favoritesMinimum > 0) {
                ret = true
            }
        }
        // A folder or type selection counts even when allData is false.
        if (filterImg.size > 0) {
            ret = true
        }
        return ret
    }

    /**
     * Inversion is applied after matching, so a point that matchesFilter rejects through missing
     * data or an exception is accepted when invert is on.
     */
    fun isValid(cachePoint: Track): Boolean {
        // get basic status of point
        var result = matchesFilter(cachePoint)
        if (invert) {
            result = !result
        }
        return result
    }

    /**
     * Checks run in order: name, distance, then either plain-point rules (points with no eventData
     * but a folder name) or geocache rules (points with eventData); the first failing check
     * returns false, and the geocache branch finally requires the point's typeId, as a string, to
     * be in filterImg when that list is non-empty. Points with neither eventData nor a folder name
     * fall through to false.
     */
    private fun matchesFilter(cachePoint: Track): Boolean {
        try {
            // get value of filter by name
            val filterByName = byName.trim { it <= ' ' }
            val cacheDetails = cachePoint.eventData
            if (filterByName.isNotBlank()) {
                // check regex if is enabled
                if (isRegexSupported && byNameAsRegex) {
                    try {
                        // The pattern is compiled again for every point; find() matches anywhere
                        // in the text, so "cache" matches "Old Cache 12" regardless of case.
                        val pattern = Pattern.compile(filterByName, Pattern.CASE_INSENSITIVE)

                        // we check point name, but also GC point short description
                        var isValid = pattern.matcher(cachePoint.name).find()
                        val gcDesc = cacheDetails?.title
                        if (!isValid && gcDesc != null) {
                            isValid = pattern.matcher(gcDesc).find()
                        }
                        if (!isValid) {
                            return false
                        }
                    } catch (ex: Exception) {
                        // Both an invalid pattern and a match failure on a valid one reject the
                        // point; the warning is logged only if the default category allows WARN.
                        val logConfig = LogCategory.default
                        if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(ex, LogFormatter.format(logConfig, null),
                                    "isFilterValidPrivate($cachePoint), problem with regex: $filterByName")
                        }
                        return false
                    }
                } else {
                    // classic contain, on GC point short description and point name
                    val gcDesc = cacheDetails?.title
                    // Plain matching is case-sensitive, unlike the regex path; a match in either
                    // the title or the point name is enough.
                    val descContains = gcDesc != null && gcDesc.contains(filterByName)
                    if (!descContains && !cachePoint.name.contains(filterByName)) {
                        return false
                    }
                }
            }

            // check distance
            if (maxDistEnabled && maxDist != Float.POSITIVE_INFINITY) {
                // distance not set yet, use default value
                if (cachePoint.distance == 0.0) {
                    // A distance of exactly 0.0 is treated as unknown and is written back into the
                    // point, so the point itself is changed by filtering.
                    cachePoint.distance = DistanceProvider.defaultDistance()
                }

                // handle mode where point must be inside of range
                if (cachePoint.distance > maxDist) {
                    return false
                }
            }

            // folder name of point
            val pointFolderName = cachePoint.folderName
            // check details validity
            if (cacheDetails == null && pointFolderName != null && pointFolderName.length > 0) {
                // basic point validity case
                if (dateFromEnabled && cachePoint.time < dateFrom) {
                    // Plain points are checked against the date window using their own time; the
                    // result then depends only on whether their folder name is in filterImg or the
                    // list is empty.
                    return false
                }
                if (dateToEnabled && cachePoint.time > dateTo) {
                    return false
                }

                // in case that we have selected filter of images, but this one is
                // not included there, return false
                return (filterImg.size == 0 || filterImg.contains(pointFolderName))

            } else if (cacheDetails != null) {
                // check properties of geocaching
                // check date
                if (dateFromEnabled && cacheDetails.timestamp < dateFrom) {
                    // Geocaches use the event timestamp, not the point time, for the same date
                    // window.
                    return false
                }
                if (dateToEnabled && cacheDetails.timestamp > dateTo) {
                    return false
                }

                // check difficulty and terrain
                if (cacheDetails.difficulty < difficultyFrom || cacheDetails.difficulty > difficultyTo) {
                    // Both range checks are inclusive, e.g. difficulty 1.5 passes bounds 1 to 5
                    // but fails bounds 2 to 5.
                    return false
                }
                if (cacheDetails.terrain < terrainFrom || cacheDetails.terrain > terrainTo) {
                    return false
                }

                // get type of cache
                val type = cacheDetails.cacheType ?: return false
                // A geocache with no cache type is rejected before any flag check; the disabled
                // flag is tested against the inverse of enabled.
                if (!checkFlag(gcArchived, cacheDetails.archived)) {
                    return false
                }
                if (!checkFlag(gcDisabled, !cacheDetails.enabled)) {
                    return false
                }
                if (!checkFlag(gcComputed, cacheDetails.computed)) {
                    return false
                }

                // get type information
                val typeInfo = CacheTypeInfo.fromName(type) ?: return false

                // check other parameters
                if (!checkFlag(gcPremiumOnly, cacheDetails.premiumOnly)) {
                    // A type name unknown to CacheTypeInfo rejects the point; found, not found and
                    // own are all derived from that type's state.
                    return false
                }
                if (!checkFlag(gcFound, typeInfo.state == FoundState.FOUND)) {
                    return false
                }
                if (!checkFlag(gcNotFound, typeInfo.state == FoundState.NOT_FOUND)) {
                    return false
                }
                if (!checkFlag(gcOwn, typeInfo.state == FoundState.OWN)) {
                    return false
                }

                // check size (1 micro, 2 small, 3 regular, 4 large)
                val isExcluded = when (cacheDetails.sizeCategory) {
                    // Categories 1 to 4 map to micro, small, regular and large; any other value,
                    // e.g. 0 or 5, uses sizeOther.
                    1 -> !sizeMicro
                    2 -> !sizeSmall
                    3 -> !sizeRegular
                    4 -> !sizeLarge
                    else -> !sizeOther
                }
                if(isExcluded) {
                    return false
                }

                // Every stored attribute rule must allow the point; the attribute list is
                // re-filtered to WaypointAttribute for each rule.
                if(attributes.size>0) {
                    attributes.forEach { entry ->
                        if(!attributeAllows(entry.key, entry.value, cacheDetails.cacheAttributes.filterIsInstance<WaypointAttribute>())) {
                            return false
                        }
                    }
                }

                // Checked only when enabled, e.g. minimum 10 rejects a cache with 9 favorites.
                if(favoritesEnabled && cacheDetails.favorites < favoritesMinimum) {
                    return false
                }

                // in case that we have selected filter of images, but this one is
                // not included there, return false
                return (filterImg.size == 0 || cacheDetails.cacheType == null || filterImg.contains(cacheDetails.typeId.toString()))
            }
        } catch (ex: Exception) {
            // Any unexpected exception while matching is logged at ERROR level when allowed and
            // ends in the final false.
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(ex, LogFormatter.format(logConfig, null), "isFilterValid($cachePoint)")
            }
        }

        return false
    }

    // attribute states: 1 = yes, 2 = no, 3 = missing, 4 = not available
    private fun attributeAllows(key: Int?, value: Int?, attrs: Iterable<WaypointAttribute>): Boolean {
        // Only the first attribute with a matching id is considered.
        val attribute = attrs.firstOrNull { it.id == key }

        // State 1 needs the attribute present and active; state 2 needs it present and inactive;
        // state 3 passes when it is absent or inactive; state 4 passes when it is absent or
        // active.
        return when (value) {
            1 -> {
                attribute?.isActive ?: false
            }
            3 -> {
                if(attribute == null) {
                    true
                } else {
                    !attribute.isActive
                }
            }
            2 -> {
                if(attribute == null) {
                    false
                } else {
                    !attribute.isActive
                }
            }
            4 -> {
                attribute?.isActive ?: true
            }
            else -> {
                // Unknown or null states impose no restriction.
                true
            }
        }
    }

    /**
     * State 2 needs the flag true, state 0 needs it false; any other state, such as 1, accepts
     * both.
     */
    private fun checkFlag(flagName: Int, flag: Boolean): Boolean {
        // state 2 requires flag to be set
        if (flagName == 2 && !flag) {
            return false
        }

        // state 0 requires flag not to be set
        if (flagName == 0 && flag) {
            return false
        }

        return true
    }

    // load whole filter from stored values
    override fun fromValueMap(av: ValueMap) {
        // Each missing key falls back to the same default as the field initializer, so an empty
        // map yields an inactive filter.
        name = av.getString("name", "")
        byName = av.getString("byName", "")
        byNameAsRegex = av.getBoolean("byNameAsRegex", false)
        filterImg = ListUtils.stringToList(av.getString("filterImg", ""))
        dateFromEnabled = av.getBoolean("dateFromEnabled", false)
        // A missing date falls back to the time of loading, not a fixed value.
        dateFrom = av.getLong("dateFrom", System.currentTimeMillis())
        dateToEnabled = av.getBoolean("dateToEnabled", false)
        dateTo = av.getLong("dateTo", System.currentTimeMillis())
        maxDistEnabled = av.getBoolean("maxDistEnabled", false)
        maxDist = av.getFloat("maxDist", 0f)
        invert = av.getBoolean("invert", false)
        gcFound = av.getInt("gcFound", 1)
        gcNotFound = av.getInt("gcNotFound", 1)
        gcDisabled = av.getInt("gcDisabled", 1)
        gcArchived = av.getInt("gcArchived", 1)
        gcOwn = av.getInt("gcOwn", 1)
        gcComputed = av.getInt("gcComputed", 1)
        difficultyFrom = av.getFloat("gcDiffFrom", 1f)
        difficultyTo = av.getFloat("gcDiffTo", 5f)
        terrainFrom = av.getFloat("gcTerrFrom", 1f)
        terrainTo = av.getFloat("gcTerrTo", 5f)
        gcPremiumOnly = av.getInt("gcPremiumOnly", 1)
        sizeMicro = av.getBoolean("gcSizeMicro", true)
        sizeSmall = av.getBoolean("gcSizeSmall", true)
        sizeRegular = av.getBoolean("gcSizeRegular", true)
        sizeLarge = av.getBoolean("gcSizeLarge", true)
        sizeOther = av.getBoolean("gcSizeOther", true)
        // A fresh map is created before parsing, so no previous attributes survive a reload.
        attributes = Hashtable()
        av.getString("gcAttributes", "").takeIf { it.isNotEmpty() }?.let { attrString ->
            attrString.split("|").forEach {
                // Pairs are split on "|" and then ";"; a piece without exactly two parts is
                // skipped, and setAttribute keeps only states 1 to 4.
                it.split(";").takeIf { itml -> itml.size == 2}?.let { item ->
                    setAttribute(NumberParser.parseInt(item[0]), NumberParser.parseInt(item[1]))
                }
            }
        }
        favoritesEnabled = av.getBoolean("gcMinFavoritesEnabled", false)
        favoritesMinimum = av.getInt("gcMinFavorites", 0)
    }

    // store whole filter into values
    override fun toValueMap(): ValueMap {
        // Writes every field under the same keys that fromValueMap reads, including the
        // gc-prefixed names for difficulty, terrain, size and favorites.
        val av = ValueMap()
        av["name"] = name
        av["byName"] = byName
        av["byNameAsRegex"] = byNameAsRegex
        av["filterImg"] = ListUtils.listToString(filterImg)
        av["dateFromEnabled"] = dateFromEnabled
        av["dateFrom"] = dateFrom
        av["dateToEnabled"] = dateToEnabled
        av["dateTo"] = dateTo
        av["maxDistEnabled"] = maxDistEnabled
        av["maxDist"] = maxDist
        av["invert"] = invert
        av["gcFound"] = gcFound
        av["gcNotFound"] = gcNotFound
        av["gcDisabled"] = gcDisabled
        av["gcArchived"] = gcArchived
        av["gcOwn"] = gcOwn
        av["gcComputed"] = gcComputed
        av["gcDiffFrom"] = difficultyFrom
        av["gcDiffTo"] = difficultyTo
        av["gcTerrFrom"] = terrainFrom
        av["gcTerrTo"] = terrainTo
        av["gcPremiumOnly"] = gcPremiumOnly
        av["gcSizeMicro"] = sizeMicro
        av["gcSizeSmall"] = sizeSmall
        av["gcSizeRegular"] = sizeRegular
        av["gcSizeLarge"] = sizeLarge
        av["gcSizeOther"] = sizeOther
        // Attributes become "key;state" pairs joined by "|", e.g. {5:1, 12:3} gives "5;1|12;3" in
        // Hashtable iteration order.
        av["gcAttributes"] = attributes.entries.map {
            "${it.key};${it.value}"
        }.joinToString("|")
        av["gcMinFavoritesEnabled"] = favoritesEnabled
        av["gcMinFavorites"] = favoritesMinimum
        return av
    }
}
