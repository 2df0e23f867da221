package app
import o.ResourceUtils

import com.dradenia.locus.core.R
import java.util.regex.Pattern
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.JsonObject
import o.StringUtils
import o.TrackItem
import o.containsText

/**
 * Class represents settings for track filtering.
 */
class TrackFilter(folderId: Long) : JsonSettings(
    FOLDER_FILTER_KEY + folderId) {

    /**
     * Filtering string, can be a common string or a regular expression.
     */
    var byName = ""

    /**
     * Interpret filter text as a regular expression.
     */
    var byNameAsRegex = false

    /**
     * Filter by date from.
     */
    var dateFromEnabled = false

    /**
     * Date from, if [dateFromEnabled] is true.
     */
    var dateFrom: Long = System.currentTimeMillis()

    /**
     * Filter by date to.
     */
    var dateToEnabled = false

    /**
     * Date to, if [dateToEnabled] is true.
     */
    var dateTo: Long = System.currentTimeMillis()

    /**
     * Invert the filter.
     */
    var invert = false

    init {
        // Init runs after the property initializers above, so values assigned by this call are not
        // reset by those defaults.
        write("")
    }

    /**
     * Check if any filter condition is set.
     */
    fun isCollapsedMode(): Boolean {
        // Checks the raw text, so a whitespace-only name counts as set here even though
        // isTrackValid trims it away; byNameAsRegex alone does not count.
        return if (StringUtils.isNotEmpty(byName)) {
            true
        } else {
            dateFromEnabled || dateToEnabled || invert
        }
    }

    /**
     * Convert filter content to simple JSON object.
     */
    override fun read(): JsonObject {
        val jObj = JsonObject()
        jObj["byName"] = byName
        jObj["byNameAsRegex"] = byNameAsRegex
        jObj["dateFromEnabled"] = dateFromEnabled
        jObj["dateFrom"] = dateFrom
        jObj["dateToEnabled"] = dateToEnabled
        jObj["dateTo"] = dateTo
        jObj["invert"] = invert
        return jObj
    }

    /**
     * Fill internal data according to JSON object.
     * @param jObj input source
     */
    override fun write(jObj: JsonObject) {

        // parse data
        byName = jObj.getString("byName", "")
        byNameAsRegex = jObj.getBoolean("byNameAsRegex", false)
        dateFromEnabled = jObj.getBoolean("dateFromEnabled", false)
        // A missing date key falls back to the current time, matching the property default.
        dateFrom = jObj.getLong("dateFrom", System.currentTimeMillis())
        dateToEnabled = jObj.getBoolean("dateToEnabled", false)
        dateTo = jObj.getLong("dateTo", System.currentTimeMillis())
        invert = jObj.getBoolean("invert", false)
    }

    /**
     * Update object from another filter.
     * @return `true` if anything changed
     */
    fun updateFrom(filterTmp: TrackFilter): Boolean {
        var isChange = false

        // byName
        if (byName != filterTmp.byName) {
            byName = filterTmp.byName
            isChange = true
        }

        // byNameAsRegex
        if (byNameAsRegex != filterTmp.byNameAsRegex) {
            byNameAsRegex = filterTmp.byNameAsRegex
            isChange = true
        }

        // dateFromEnabled
        if (dateFromEnabled != filterTmp.dateFromEnabled) {
            dateFromEnabled = filterTmp.dateFromEnabled
            isChange = true
        }

        // if filter is enabled, store data
        if (dateFromEnabled) {
            // dataFrom
            if (dateFrom != filterTmp.dateFrom) {
                // Reached only when the enabled flag, possibly just copied, is true. A disabled
                // range keeps its old date, and a differing date there does not count as a change.
                dateFrom = filterTmp.dateFrom
                isChange = true
            }
        }

        // dateToEnabled
        if (dateToEnabled != filterTmp.dateToEnabled) {
            dateToEnabled = filterTmp.dateToEnabled
            isChange = true
        }

        // if filter is enabled, store data
        if (dateToEnabled) {
            // dateTo
            if (dateTo != filterTmp.dateTo) {
                dateTo = filterTmp.dateTo
                isChange = true
            }
        }

        // invert
        if (invert != filterTmp.invert) {
            invert = filterTmp.invert
            isChange = true
        }

        if (isChange) {
            // Listeners are notified only when at least one field actually changed.
            onValueChanged()
        }
        return isChange
    }

    /**
     * Get information if input track can be visible in the list.
     * @param track track to process
     * @return `true` if track can be visible
     */
    fun isTrackValid(track: TrackItem): Boolean {
        // check if we have String filter and input text can be found in name
        val stringFilter = byName.trim { it <= ' ' }
        // Trimming removes spaces and control characters, so a whitespace-only filter skips the
        // name check entirely.
        if (StringUtils.isNotEmpty(stringFilter)) {
            if (byNameAsRegex) {
                // check against regular expression. If there is not a match,
                // return false
                try {
                    // The pattern is compiled on every call and find() matches anywhere in the
                    // name, so "abc" passes "xabcx" without anchors.
                    val stringPattern = Pattern.compile(stringFilter, Pattern.CASE_INSENSITIVE)
                    val stringMatcher = stringPattern.matcher(track.name)
                    if (!stringMatcher.find()) {
                        return false
                    }
                } catch (e: Exception) {
                    // An invalid pattern is only logged; the name check is then skipped and the
                    // track goes on to the date checks.
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(e, LogFormatter.format(logger, null),
                            "isTrackValid($track), problem with regex: $stringFilter")
                    }
                }
            } else if (!track.name.containsText(stringFilter)) {
                return false
            }
        }

        // check date filters
        if (dateFromEnabled) {
            // Both bounds are inclusive: a track whose time equals dateFrom or dateTo passes.
            if (track.time() < dateFrom) {
                return false
            }
        }
        if (dateToEnabled) {
            if (track.time() > dateTo) {
                return false
            }
        }
        return true
    }

    companion object {

        /**
         * Prefix of the key for the set of data.
         */
        const val FOLDER_FILTER_KEY = "KEY_S_TRACKS_FILTER_"

        /**
         * Regex support flag, read from resources.
         */
        private val supportsRegex: Boolean by lazy {
            // Read from resources once on first access, then reused.
            ResourceUtils.getBool(R.bool.track_filter_support_regex)
        }

        /**
         * Get information if regular expressions are supported for track filter.
         */
        fun isRegexSupported(): Boolean {
            return supportsRegex
        }
    }
}
