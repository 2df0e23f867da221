package common

import org.json.JSONArray
import org.json.JSONObject

/**
 * The points filter of a folder as its filter screen edits it (PointsFilterActivity): the text a
 * point's name must contain ([name], [setName]), the icons of the points shown, dates, distance,
 * inversion and the geocaching criteria. Made for the folder [folderId] it starts from the
 * filter its setting keeps ([PointsFilter.folderKey]).
 */
class FilterWork(private var folderId: Long) : PointsFilter("", "") {

    /** Keys of the icon groups whose points are shown; empty for all. */
    val icons: MutableSet<String> = LinkedHashSet()

    private var dateFromOn = false
    val isDateFromEnabled: Boolean get() = dateFromOn
    private var dateFrom = System.currentTimeMillis()
    private var dateToOn = false
    val isDateToEnabled: Boolean get() = dateToOn
    private var dateTo = System.currentTimeMillis()
    private var distEnabled = false
    private var distance = 0f
    private var invert = false
    val isInverted: Boolean get() = invert

    // geocaching states of flags (0 must not be set, 1 any, 2 must be set): found, disabled,
    // archived, own, computed, premium only
    private val flags = IntArray(6) { 1 }
    val found: Int get() = flags[0]
    val disabled: Int get() = flags[1]
    val archived: Int get() = flags[2]
    val own: Int get() = flags[3]
    val computed: Int get() = flags[4]
    val premium: Int get() = flags[5]
    private var diffMin = 1f
    private var diffMax = 5f
    private var terrMin = 1f
    private var terrMax = 5f
    private var sizes = BooleanArray(5) { true }
    private var favEnabled = false
    private var favCount = 0
    private val attributes = LinkedHashMap<Int, Int>()

    init {
        parseFilter(o.AppSettings.getString(folderKey(folderId), ""))
    }

    /** The text a point's name must contain. */
    fun name(): String = byName

    fun setName(text: String) {
        byName = text
    }

    /** The folder whose filter this is becomes [folderId]. */
    fun updateFolder(folderId: Long) {
        this.folderId = folderId
    }

    /** Reads the criteria from [text] (as [state] serializes them). */
    fun load(text: String) = parseFilter(text)

    /** The criteria of the filter. */
    fun state(): Criteria = filter

    /** True if [other] has other criteria than this filter. */
    fun differsFrom(other: FilterWork): Boolean = state().serialize() != other.state().serialize()

    /** Keeps the criteria in the setting of its folder ([PointsFilter.folderKey]), where [FilterWork] and [PointsFilter] read them. */
    fun save() {
        o.AppSettings.putString(folderKey(folderId), state().serialize())
    }

    /** Back to the filter that lets every point pass. */
    fun clear() {
        readCriteria(JSONObject())
    }

    fun dateFrom(): Long = dateFrom
    fun setDateFrom(time: Long) { dateFrom = time }
    fun setDateFromEnabled(enabled: Boolean) { dateFromOn = enabled }
    fun dateTo(): Long = dateTo
    fun setDateTo(time: Long) { dateTo = time }
    fun setDateToEnabled(enabled: Boolean) { dateToOn = enabled }
    fun isDistEnabled(): Boolean = distEnabled
    fun setDistEnabled(enabled: Boolean) { distEnabled = enabled }
    fun distance(): Float = distance
    fun setDistance(value: Float) { distance = value }
    fun setInvert(invert: Boolean) { this.invert = invert }
    fun setFound(state: Int) { flags[0] = state }
    fun setDisabled(state: Int) { flags[1] = state }
    fun setArchived(state: Int) { flags[2] = state }
    fun setOwn(state: Int) { flags[3] = state }
    fun setComputed(state: Int) { flags[4] = state }
    fun setPremium(state: Int) { flags[5] = state }
    fun diffMin(): Float = diffMin
    fun diffMax(): Float = diffMax
    fun setDiffMin(value: Float) { diffMin = value }
    fun setDiffMax(value: Float) { diffMax = value }
    fun terrMin(): Float = terrMin
    fun terrMax(): Float = terrMax
    fun setTerrMin(value: Float) { terrMin = value }
    fun setTerrMax(value: Float) { terrMax = value }
    fun sizeMicro(): Boolean = sizes[0]
    fun sizeSmall(): Boolean = sizes[1]
    fun sizeRegular(): Boolean = sizes[2]
    fun sizeLarge(): Boolean = sizes[3]
    fun sizeOther(): Boolean = sizes[4]
    fun setSizeMicro(on: Boolean) { sizes[0] = on }
    fun setSizeSmall(on: Boolean) { sizes[1] = on }
    fun setSizeRegular(on: Boolean) { sizes[2] = on }
    fun setSizeLarge(on: Boolean) { sizes[3] = on }
    fun setSizeOther(on: Boolean) { sizes[4] = on }
    fun isFavEnabled(): Boolean = favEnabled
    fun setFavEnabled(enabled: Boolean) { favEnabled = enabled }
    fun favCount(): Int = favCount
    fun setFavCount(count: Int) { favCount = count }

    /** State of the geocache attribute [id] (1 yes, 2 no, 3 missing, 4 not available, 0 any). */
    fun attribute(id: Int): Int = attributes[id] ?: 0

    fun setAttribute(id: Int, state: Int) {
        if (state in 1..4) attributes[id] = state else attributes.remove(id)
    }

    override fun toJson(): JSONObject = super.toJson()
        .put("icons", JSONArray(icons.toList()))
        .put("dateFromEnabled", isDateFromEnabled).put("dateFrom", dateFrom)
        .put("dateToEnabled", isDateToEnabled).put("dateTo", dateTo)
        .put("maxDistEnabled", distEnabled).put("maxDist", distance.toDouble())
        .put("invert", isInverted)
        .apply { for ((i, key) in FLAG_KEYS.withIndex()) put(key, flags[i]) }
        .put("gcDiffFrom", diffMin.toDouble()).put("gcDiffTo", diffMax.toDouble())
        .put("gcTerrFrom", terrMin.toDouble()).put("gcTerrTo", terrMax.toDouble())
        .put("gcSizes", JSONArray(sizes.toList()))
        .put("gcMinFavoritesEnabled", favEnabled).put("gcMinFavorites", favCount)
        .put("gcAttributes", attributes.entries.joinToString("|") { "${it.key};${it.value}" })

    override fun readCriteria(json: JSONObject) {
        super.readCriteria(json)
        icons.clear()
        json.optJSONArray("icons")?.let { a -> for (i in 0 until a.length()) icons.add(a.getString(i)) }
        dateFromOn = json.optBoolean("dateFromEnabled")
        dateFrom = json.optLong("dateFrom", System.currentTimeMillis())
        dateToOn = json.optBoolean("dateToEnabled")
        dateTo = json.optLong("dateTo", System.currentTimeMillis())
        distEnabled = json.optBoolean("maxDistEnabled")
        distance = json.optDouble("maxDist", 0.0).toFloat()
        invert = json.optBoolean("invert")
        for ((i, key) in FLAG_KEYS.withIndex()) flags[i] = json.optInt(key, 1)
        diffMin = json.optDouble("gcDiffFrom", 1.0).toFloat()
        diffMax = json.optDouble("gcDiffTo", 5.0).toFloat()
        terrMin = json.optDouble("gcTerrFrom", 1.0).toFloat()
        terrMax = json.optDouble("gcTerrTo", 5.0).toFloat()
        val s = json.optJSONArray("gcSizes")
        sizes = BooleanArray(5) { s?.optBoolean(it, true) ?: true }
        favEnabled = json.optBoolean("gcMinFavoritesEnabled")
        favCount = json.optInt("gcMinFavorites", 0)
        attributes.clear()
        json.optString("gcAttributes").split("|").forEach { pair ->
            val p = pair.split(";")
            if (p.size == 2) setAttribute(p[0].toIntOrNull() ?: 0, p[1].toIntOrNull() ?: 0)
        }
    }

    private companion object {
        val FLAG_KEYS = listOf("gcFound", "gcDisabled", "gcArchived", "gcOwn", "gcComputed", "gcPremiumOnly")
    }
}
