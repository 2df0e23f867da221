/*
 * Builds HTML descriptions for entries and recovers the user-written part from them. generate
 * writes one block between the generated start and end markers: a font and table opening, then
 * photos and a user section between the user markers, then detail tables chosen by the entry's
 * type. All of these go through DetailWriter into a single StringBuilder, and control characters
 * are stripped at the end. cleanup works the other way: it trims the text and, for a marked block,
 * returns only the text between the user markers. The marker strings are the contract shared by
 * generate, userDescription and cleanup, so changing one stops cleanup from reading descriptions
 * already saved.
 */
package o

import app.TextChecks

import android.text.TextUtils
import com.dradenia.locus.core.R
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Generates HTML descriptions for tracks and waypoints.
 */
object DescriptionGenerator {
    /**
     * Prefix that isFontWrapped requires, together with the closing table and font tags, before it
     * reports text as wrapped.
     */
    private const val FONT_TAG = "<font color=\""
    private const val MARK_GEN_END = "<!-- desc_gen:end -->"
    private const val MARK_GEN_START = "<!-- desc_gen:start -->"
    private const val MARK_USER_END = "<!-- desc_user:end -->"
    private const val MARK_USER_START = "<!-- desc_user:start -->"

    /**
     * Returns the user part of a description. A generated description without
     * a user section yields an empty string.
     */
    @JvmStatic
    fun cleanup(text: String): String {
        // Returns an empty string whenever TextChecks.hasText rejects the input, before any
        // trimming.
        if (!TextChecks.hasText(text)) return ""
        val input = text
        var start = 0
        var end = input.length - 1
        var trimming = false

        // Trims like String.trim, treating every char up to ' ' as padding: start moves right
        // until it hits a non-pad char, then end moves left. For "  ab " start stops at 2 and end
        // at 3, giving "ab". With all padding, start ends at end + 1 and the subsequence is empty.
        while (start <= end) {
            val char = if (!trimming) input[start] else input[end]
            val isPad = char <= ' '
            if (!trimming) {
                if (!isPad) trimming = true else start++
            } else {
                if (!isPad) break else end--
            }
        }

        val trimmed = input.subSequence(start, end + 1).toString()
        // Text that does not both start and end with the generated markers is treated as plain
        // user text and returned trimmed.
        if (!trimmed.startsWith(MARK_GEN_START) || !trimmed.endsWith(MARK_GEN_END)) {
            return trimmed
        }

        val userStart = trimmed.indexOf(MARK_USER_START)
        val userEnd = trimmed.indexOf(MARK_USER_END)
        // Uses the first occurrence of each user marker. If the start marker is missing, the end
        // marker is missing (index -1), or the end comes first, the result is "".
        if (userStart < 0 || userStart >= userEnd) return ""

        // Takes only the text between the two markers and leaves out the marker text itself.
        val userContent = trimmed.substring(userStart + MARK_USER_START.length, userEnd)
        var trimStart = 0
        var trimEnd = userContent.length - 1
        var innerTrimming = false

        // Same trim as above, applied to the user content. It removes the newlines that
        // userDescription places inside the user markers.
        while (trimStart <= trimEnd) {
            val char = if (!innerTrimming) userContent[trimStart] else userContent[trimEnd]
            val isPad = char <= ' '
            if (!innerTrimming) {
                if (!isPad) innerTrimming = true else trimStart++
            } else {
                if (!isPad) break else trimEnd--
            }
        }

        val result = userContent.subSequence(trimStart, trimEnd + 1).toString()
        // Only text that HtmlDetector sees as HTML and that holds break tags goes through
        // RegexSplitter with "<br />" and "\n". This is the reverse of userDescription, which
        // passes non-HTML text through RegexSplitter with "\n" and "<br />".
        return if (HtmlDetector.isHtml(result)
            && HtmlDetector.hasBreakTags(result)
        ) {
            RegexSplitter("<br />").write(result, "\n")
        } else {
            result
        }
    }

    @JvmStatic
    fun fromNode(node: Node, description: String): String {
        // Passes whatever node.describe returns through cleanup, so callers get only the user part
        // of a generated block.
        return cleanup(node.describe(description))
    }

    /**
     * Builds a formatted HTML description for an entry.
     *
     * @param entry The entry to describe
     * @param color Font color value
     * @param appendPhoto Whether to append photos
     * @param fAttach Optional attachment file
     * @param photoText Optional photo text
     * @param photoIndex Optional photo index
     * @return Formatted HTML description
     */
    fun generate(
        entry: EntryBuilder,
        color: String,
        appendPhoto: Boolean = true,
        fAttach: File? = null,
        photoText: String? = null,
        photoIndex: Int = 0
    ): String {
        // The writer shares this builder, so the direct appends below and the writer's output end
        // up in the order of the calls.
        val builder = StringBuilder()
        val writer = DetailWriter(builder)

        builder.append(MARK_GEN_START).append("\n")
        builder.append("<font color=\"$color\"><table width=\"100%\">")

        // Photos and the user section are collected apart from the builder, so hasMeta can tell
        // whether anything comes before the detail tables. That decides whether a leading line
        // break is needed.
        val supplement = StringBuilder()
        if (appendPhoto) {
            PhotoCopier.appendPhotos(entry, supplement, fAttach, photoText, photoIndex)
        }

        userDescription(entry).takeIf { it.isNotBlank() }?.let { supplement.append(it) }

        val hasMeta = supplement.isNotBlank()
        if (hasMeta) {
            writer.appendText(supplement.toString())
        }

        // A Track gets cache, point and address tables, and a Track2 gets statistics. Any other
        // entry type gets only the supplement. If an entry were both types, the Track branch would
        // win.
        if (entry is Track) {
            appendTrackDetails(entry, writer, hasMeta)
        } else if (entry is Track2) {
            if (hasMeta) writer.appendLineBreaks(1)
            appendTrackStats(entry, writer)
        }

        builder.append("</table></font>\n")
        builder.append(MARK_GEN_END)
        // The whole output is filtered once here, keeping carriage returns, tabs and newlines.
        return stripControls(builder.toString())
    }

    private fun appendTrackDetails(entry: Track, writer: DetailWriter, hasMeta: Boolean) {
        // Set when earlier output exists, so the first table that follows gets one separating line
        // break. The cache table sets it for the point table.
        var addBreak = hasMeta

        val cache = entry.cacheDetails()
        if (cache != null) {
            if (addBreak) writer.appendLineBreaks(1)

            writer.openTable()
            writer.addRow(
                ResourceUtils.get(R.string.geocache),
                "<a href=\"${htmlEncode(cache.url())}\">${htmlEncode(cache.name())}</a>"
            )
            writer.addRow(ResourceUtils.get(R.string.size), cache.size())
            writer.addRow(ResourceUtils.get(R.string.waypoints), cache.waypoints().size.toString())
            writer.addRow(ResourceUtils.get(R.string.trackables), cache.trackables().size.toString())
            if (cache.notes().isNotEmpty()) {
                writer.addRow(ResourceUtils.get(R.string.notes), cache.notes())
            }
            writer.closeTable()
            addBreak = true
        }

        val point = entry.trackPoint()
        // The point table is written only if altitude, speed or sensor info is present. Inside it,
        // each measured row is skipped when its value is exactly zero, but the created row is
        // always added.
        if (point.hasAltitudeInfo() || point.hasSpeedInfo() || point.hasSensorInfo()) {
            if (addBreak) writer.appendLineBreaks(1)
            writer.openTable()
            if (point.altitude() != 0.0) {
                writer.addRow(
                    ResourceUtils.get(R.string.altitude),
                    LabelFormatter.formatters.elevation().format(point.altitude(), true)
                )
            }
            if (point.speed() != 0f) {
                writer.addRow(
                    ResourceUtils.get(R.string.speed),
                    LabelFormatter.formatters.speed().format(point.speed().toDouble(), true)
                )
            }
            if (point.bearing() != 0f) {
                // The bearing is first turned into an angle string and then passed to the bearing
                // formatter.
                val angle = StringUtils2.formatAngle(point.bearing(), true, true)
                writer.addRow(ResourceUtils.get(R.string.azimuth), LabelFormatter.formatters.bearing().format(angle, true))
            }
            if (point.accuracy() != 0f) {
                writer.addRow(
                    ResourceUtils.get(R.string.accuracy),
                    LabelFormatter.formatters.accuracy()
                        .format(point.accuracy().toDouble(), true)
                )
            }
            writer.addRow(
                ResourceUtils.get(R.string.created),
                StringUtils2.dateFormat.format(Date(point.time()))
            )
            writer.closeTable()
        }

        val address = entry.address()
        // The address table is written only for a non-null address that has parts. Links are also
        // listed only inside this block, so an entry with links but no address parts shows none.
        if (address != null && address.count() > 0) {
            writer.openTable()
            var rowCount = 0

            val info = StringBuilder()
            // Address rows go to their own builder, which is added with two trailing line breaks
            // only when rowCount shows that at least one of the five parts was non-empty.
            val infoWriter = DetailWriter(info)

            address.getAddressPart(50).takeIf { !TextUtils.isEmpty(it) }?.let {
                infoWriter.addRow(ResourceUtils.get(R.string.street), htmlEncode(it))
                rowCount += 1
            }

            address.getAddressPart(51).takeIf { !TextUtils.isEmpty(it) }?.let {
                infoWriter.addRow(ResourceUtils.get(R.string.city), htmlEncode(it))
                rowCount += 1
            }

            address.getAddressPart(52).takeIf { !TextUtils.isEmpty(it) }?.let {
                infoWriter.addRow(ResourceUtils.get(R.string.region), htmlEncode(it))
                rowCount += 1
            }

            address.getAddressPart(53).takeIf { !TextUtils.isEmpty(it) }?.let {
                infoWriter.addRow(ResourceUtils.get(R.string.post_code), htmlEncode(it))
                rowCount += 1
            }

            address.getAddressPart(54).takeIf { !TextUtils.isEmpty(it) }?.let {
                infoWriter.addRow(ResourceUtils.get(R.string.country), htmlEncode(it))
                rowCount += 1
            }

            if (rowCount > 0) {
                infoWriter.appendLineBreaks(2)
                writer.addRaw(info.toString())
            }

            val links = StringBuilder()
            val linkWriter = DetailWriter(links)
            val linkList = links(entry)
            if (linkList.isNotEmpty()) {
                for (link in linkList) {
                    linkWriter.addRow(ResourceUtils.get(R.string.url), link.label(false))
                }
                linkWriter.appendLineBreaks(2)
                writer.addRaw(links.toString())
            }
            writer.closeTable()
        }
    }

    private fun appendTrackStats(entry: Track2, writer: DetailWriter) {
        // Distance, speed, time and elevation figures below come from this single snapshot.
        val stats = entry.snapshot()
        writer.openTable()
        if (entry.activityType() != 0) {
            writer.addRow(
                ResourceUtils.get(R.string.activity),
                ResourceUtils.get(ActivityTypes.registry.get(entry.activityType()).resId())
            )
        }

        writer.addRow(ResourceUtils.get(R.string.distance), LabelFormatter.formatters.distance().format(stats.totalDistance(), true))
        // The created row needs both at least one point and a positive start time.
        if (entry.pointCount() > 0 && entry.startTime() > 0) {
            writer.addRow(ResourceUtils.get(R.string.created), StringUtils2.dateFormat.format(Date(entry.startTime())))
        }

        writer.addRow(ResourceUtils.get(R.string.max_speed), LabelFormatter.formatters.speed().format(stats.maxSpeed(), true))
        // Pace is seconds per unit of totalDistance: 1,800,000 ms over 5000 gives 1800 / 5000 =
        // 0.36. Since this is double division, zero distance gives Infinity, or NaN when duration
        // is also zero, instead of throwing.
        writer.addRow(
            ResourceUtils.get(R.string.pace),
            LabelFormatter.formatters.pace().format((stats.duration() / 1_000.0) / stats.totalDistance(), true)
        )

        val area = AreaCalculator.area(entry)
        // Area and energy rows appear only when their values are positive. The points row is
        // always written.
        if (area > 0.0) {
            writer.addRow(ResourceUtils.get(R.string.area), LabelFormatter.formatters.area().format(area, true))
        }

        val calories = entry.snapshot().energy()
        if (calories > 0) {
            writer.addRow(
                ResourceUtils.get(R.string.energy_burned),
                LabelFormatter.formatters.energy().format(calories.toDouble(), true)
            )
        }

        writer.addRow(ResourceUtils.get(R.string.points), entry.pointCount().toString())
        writer.closeTable()
        writer.appendLineBreaks(1)

        // The comparison table appears only when some movement was recorded. Its middle column
        // passes false and its last column passes true, matching the "all" and "speed > 0"
        // headings.
        if (stats.maxSpeed() > 0.0) {
            writer.openTable()
            writer.addThreeColumnRow(
                "",
                ResourceUtils.get(R.string.all),
                ResourceUtils.get(R.string.speed) + " > 0"
            )
            writer.addThreeColumnRow(
                ResourceUtils.get(R.string.average_speed),
                LabelFormatter.formatters.speed().format(stats.averageSpeed(false), true),
                LabelFormatter.formatters.speed().format(stats.averageSpeed(true), true)
            )
            writer.addThreeColumnRow(
                ResourceUtils.get(R.string.track_time),
                LabelFormatter.formatters.duration(
                    stats.movingTime(false),
                    LabelFormatter.timeFormats.HH_MM_SS
                ).toString(),
                LabelFormatter.formatters.duration(
                    stats.movingTime(true),
                    LabelFormatter.timeFormats.HH_MM_SS
                ).toString()
            )
            writer.closeTable()
            writer.appendLineBreaks(1)
        }

        // Minimum and maximum altitude are shown only when the snapshot reports elevation data.
        if (stats.hasElevation()) {
            writer.openTable()
            writer.addRow(
                ResourceUtils.get(R.string.min_altitude),
                LabelFormatter.formatters.elevation().format(stats.minAltitude(), true)
            )
            writer.addRow(
                ResourceUtils.get(R.string.max_altitude),
                LabelFormatter.formatters.elevation().format(stats.maxAltitude(), true)
            )
            writer.closeTable()
            writer.appendLineBreaks(1)
        }

        // The uphill, downhill and flat table is written for every Track2, even without elevation
        // data. The flat row's elevation column is always a formatted 0.0.
        writer.openTable()
        writer.addThreeColumnRow(
            "",
            ResourceUtils.get(R.string.elevation),
            ResourceUtils.get(R.string.distance)
        )
        writer.addThreeColumnRow(
            ResourceUtils.get(R.string.uphill),
            LabelFormatter.formatters.elevation().format(stats.ascent(), true),
            LabelFormatter.formatters.elevation().format(stats.maxAscent(), true)
        )
        writer.addThreeColumnRow(
            ResourceUtils.get(R.string.downhill),
            LabelFormatter.formatters.elevation().format(stats.descent(), true),
            LabelFormatter.formatters.elevation().format(stats.maxDescent(), true)
        )
        writer.addThreeColumnRow(
            ResourceUtils.get(R.string.flat),
            LabelFormatter.formatters.elevation().format(0.0, true),
            LabelFormatter.formatters.elevation().format(stats.flatElevation(), true)
        )
        writer.closeTable()
    }

    @JvmStatic
    fun isFontWrapped(text: String?): Boolean {
        // Null, empty or blank text returns false, and so does any text that lacks either the font
        // prefix or the closing tags.
        return !text.isNullOrBlank() && text.startsWith(FONT_TAG) && text.endsWith("</table></font>")
    }

    private fun links(entry: Track): List<ExtraData.Link> {
        // Walks the links from last to first, so the result lists them in reverse of their stored
        // order.
        val result = mutableListOf<ExtraData.Link>()
        val address = entry.address() ?: return result
        val addresses = address.links()
        if (addresses.isEmpty()) return result

        for (i in addresses.indices.reversed()) {
            val link = addresses[i]
            val url = link.url().lowercase(Locale.ROOT)
            // The URL is lowercased only for these prefix checks, so the geocaching match ignores
            // case. When cache details exist, those links are dropped because the cache table
            // already links the cache.
            if (entry.cacheDetails() != null && url.startsWith("http://www.geocaching.com/")) continue

            val type = when {
                !TextUtils.isEmpty(link.name()) -> link.name()
                url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.") ->
                    ResourceUtils.get(R.string.web_page)
                url.startsWith("file://") -> {
                    var label = ResourceUtils.get(R.string.file)
                    var pos = link.url().lastIndexOf("/")
                    if (pos > 0) {
                        pos += 1
                        label += ": ${link.url().substring(pos)}"
                    }
                    label
                }
                else -> ResourceUtils.get(R.string.unknown)
            }

            val final = if (url.startsWith("www.")) "http://${link.url()}" else link.url()
            result += ExtraData.Link(type, final)
        }
        return result
    }

    private fun htmlEncode(value: String?): String {
        // Null becomes an empty string. Any other value is escaped by TextUtils.htmlEncode so it
        // can go inside HTML markup and attributes.
        return if (value == null) "" else TextUtils.htmlEncode(value)
    }

    /**
     * Removes control characters except for carriage return, tab, and newline.
     */
    private fun stripControls(text: String): String {
        // Java's character-class intersection keeps every control character except carriage
        // return, newline and tab in the match set. Each match is replaced with nothing.
        val regex = RegexSplitter("[\\p{Cntrl}&&[^\r\n\t]]")
        return regex.write(text, "")
    }

    /**
     * Extracts and formats user text from entry.
     * Non-HTML text gets its newlines replaced with <br />.
     * @param entry Entry to process
     * @return Formatted user text section or empty string
     */
    private fun userDescription(entry: EntryBuilder): String {
        // The text is wrapped in the user markers with newlines on both sides. cleanup later trims
        // those newlines away. Non-HTML newlines become "<br />" so line breaks survive inside the
        // HTML table.
        val text = entry.userText(30)
        return if (TextChecks.hasText(text)) {
            val builder = StringBuilder("\n$MARK_USER_START\n")
            val html = HtmlDetector.isHtml(text)
            if (html) {
                builder.append(text)
            } else {
                val splitter = RegexSplitter("\n")
                builder.append(splitter.write(text, "<br />"))
            }
            builder.append("\n$MARK_USER_END\n")
            builder.toString()
        } else {
            ""
        }
    }

}
