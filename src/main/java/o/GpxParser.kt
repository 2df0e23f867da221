/*
 * Reads a GPX document and turns its waypoints, routes and tracks into points and tracks for a
 * TrackSink. parse walks the top level of the XmlDocument. It takes namespace prefixes from the
 * gpx element and the default link and time from metadata, then hands each rte, trk and wpt
 * element to its own routine. Those routines run nested walks on the same node, so each walk moves
 * the shared cursor that the outer walk continues from. The currentTag/previousTag pair, the
 * metadata timestamp and defaultIcon are shared across elements of one parse call, and route and
 * track points are built through parsePoint with handleField and handleCache as common field
 * decoders.
 */
package o

import android.text.TextUtils
import java.io.File
import java.io.InvalidObjectException
import app.Logger4

class GpxParser : FileParser() {
    /**
     * Set at the start of every parse call; every nested walk reads positions from its root node,
     * so none of these routines may run before parse.
     */
    private lateinit var document: XmlDocument
    /**
     * Built lazily from the navaid:frequency elements of one extensions block; the closing
     * extensions tag renders it into the description and sets it back to null, so rows never carry
     * over to the next waypoint.
     */
    private var navaidTable: TextTable? = null
    /**
     * 0 while idle; parseTrack sets 11 for rte and 12 for trk, and onWaypointEnd refuses to run
     * unless the state is 0 or 11.
     */
    private var currentTag = 0

    private var previousTag = 0

    /**
     * Metadata time, used as the fallback time for any waypoint that ends with time 0; parse
     * resets it to 0.
     */
    private var timestamp: Long = 0

    /**
     * Replaced on each parse call; its flag() decides whether waypoint comments are tried as turn
     * actions.
     */
    internal var trackSink: TrackSink? = null

    /**
     * Href of the metadata link; every waypoint and track built after it is read gets this href
     * added as a link.
     */
    private var defaultIcon: String? = null

    // Namespace prefixes, replaced by the ones declared on the <gpx> element
    private var gpxxNamespace = "gpxx"
    private var gpxtpxNamespace = "gpxtpx"

    private var locusNamespace = "locus"

    /**
     * Keeps the prior state in previousTag, which is only reported in the parseTrack state
     * warning.
     */
    internal fun setTag(tag: Int) {
        previousTag = currentTag
        currentTag = tag
    }

    private fun parseTimestamp(text: String): Long {
        return TimeParser.parseTime(text)
    }

    /**
     * Only the direct children of metadata are visited; bounds is skipped, and any other child
     * name falls through the callback with no effect.
     */
    private fun onMetadata(node: Node) {
        node.onChild("metadata") { _, tagName ->
            if (tagName == "bounds") {
                return@onChild
            } else {
                if (tagName.equals("link", ignoreCase = true)) {
                    // Reads the href from the metadata node passed in, not from the child; the
                    // result becomes defaultIcon.
                    defaultIcon = node.textOf("href")
                    return@onChild
                } else if (tagName.equals("time", ignoreCase = true)) {
                    timestamp = parseTimestamp(node.text())
                    return@onChild
                }
            }
        }
    }

    /**
     * Runs when a wpt element opens and builds one point from it: lat/lon attributes, then a
     * nested walk over its children up to the closing wpt, then one trackSink.add. The state check
     * allows only idle or route state (0 or 11); in any other state the waypoint is logged and
     * skipped.
     */
    private fun onWaypointEnd() {
        val tag = currentTag
        if (tag != 0 && tag != 11) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null as Throwable?, LogFormatter.format(logger, null as String?), "parsePoint()")
            }
            return
        }
        // The document cursor is positioned on the wpt element, so lat and lon are read as its
        // attributes.
        val rootNode = document.rootNode()
        val location = Location2()
        val latText = rootNode.textOf("lat")
        location.setLat(NumberParser.toDouble(latText))
        val lonText = rootNode.textOf("lon")
        location.setLon(NumberParser.toDouble(lonText))
        // A fresh ParseState per waypoint holds the point and an empty EventData, which the cache,
        // gsak and extension handlers fill in during the walk below.
        val payload = ParseState()
        payload.setTrack(ProfileRecord("", location))
        if (AttributeValidator.isNotEmpty(defaultIcon)) {
            (payload.track()!! as GeoData).addLink(defaultIcon!!)
        }
        payload.setCache(EventData())
        // onAttribute receives closing tag names; returning false for the waypoint's own closing
        // tag ends this walk, and true lets it continue past closing tags of children.
        rootNode.walk(object : Node.Listener {
            override fun onAttribute(
                rootNode: Node,
                attrName: String
            ): Boolean {
                if (attrName.equals("wpt", ignoreCase = true)) {
                    // Resets the state to idle so that a later rte, trk or wpt is accepted.
                    setTag(0)
                    // Time resolution: a time from the point's location wins and is copied to the
                    // cache too. Only if the point still has 0 is the metadata timestamp used, and
                    // then the cache time stays unset. Example: no time child and metadata time T
                    // gives a track time of T.
                    val pointTime = payload.track()!!.location().time()
                    if (pointTime != 0L) {
                        payload.track()!!.setTime(pointTime)
                        if (payload.cache() != null) {
                            payload.cache()!!.setTimeValue(pointTime)
                        }
                    }
                    if (payload.track()!!.time() == 0L) {
                        payload.track()!!.setTime(this@GpxParser.timestamp)
                    }
                    // Attach the log images to the logs with the same id
                    if (payload.cache() != null && payload.logs() != null) {
                        // Every cache item is compared with every log; a log whose logId parses to
                        // the item's id is attached to it and its text cleared. Several items with
                        // the same id would all receive the same log.
                        for (cacheItem in payload.cache()!!.items()) {
                            for (cacheLog in payload.logs()!!) {
                                val logId = NumberParser.toLong(cacheLog.logId())
                                if (cacheItem.id() == logId) {
                                    cacheItem.setEntry(cacheLog)
                                    cacheLog.setText("")
                                }
                            }
                        }
                    }
                    return false
                }
                return true
            }

            override fun onElement(
                rootNode: Node,
                tagName: String
            ): Boolean {
                // Dispatch order matters: location fields first, then the shared point and cache
                // tags, and only names neither of them claims reach the explicit chain below. An
                // unknown tag is just logged as a warning, and the walk goes on.
                if (!handleField(
                        tagName,
                        rootNode,
                        payload.track()!!.location()
                    )
                ) {
                    // trackSink.flag() is passed as parseAction, so a cmt naming a known turn type
                    // becomes a route action only when the sink asks for that.
                    if (!handleCache(
                            tagName,
                            rootNode,
                            payload.track(),
                            payload.cache(),
                            trackSink!!.flag()
                        )
                    ) {
                        if (tagName.equals("text", ignoreCase = true)) {
                            setText(payload.track(), rootNode.text())
                        } else if (tagName.equals("type", ignoreCase = true)) {
                            payload.track()!!.setParameter(33, rootNode.text())
                        } else if (tagName.equals("extensions", ignoreCase = true)) {
                            onExtensions(rootNode, payload)
                        } else if (tagName.equals("groundspeak:cache", ignoreCase = true) || tagName.equals("cache", ignoreCase = true)) {
                            onCache(rootNode, payload)
                        } else if (tagName.equals("gsak:wptExtension", ignoreCase = true)) {
                            onGsak(rootNode, payload)
                        } else if (tagName.equals("ox:opencaching", ignoreCase = true)) {
                            onOpencaching(rootNode, payload)
                        } else {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(null as Throwable?, LogFormatter.format(logger, null as String?), "unhandled tag:$tagName")
                            }
                        }
                    }
                }
                return true
            }

            override fun onEnd(interrupted: Boolean) {
            }
        })
        // The point is handed over only after its closing tag, so it already holds all child data,
        // the resolved time and the attached logs.
        trackSink!!.add(payload.track(), document)
    }

    /**
     * Resets only the per-parse state (tags, document, sink, timestamp). defaultIcon, navaidTable
     * and the namespace prefixes keep their last values between calls. Always returns null.
     */
    override fun parse(document: XmlDocument, trackSink: TrackSink): String? {
        previousTag = 0
        currentTag = 0
        this.document = document
        this.trackSink = trackSink
        timestamp = 0L
        // Adds the gpx_style style to the root node before the walk begins.
        document.rootNode().addStyle("gpx_style")
        document.rootNode().walk(object : Node.Listener {
            // Stops the top-level walk at the closing gpx tag; every other closing tag lets it
            // continue.
            override fun onAttribute(rootNode: Node, attrName: String): Boolean {
                return !attrName.equals("gpx", ignoreCase = true)
            }

            override fun onElement(rootNode: Node, tagName: String): Boolean {
                if (tagName.equals("gpx", ignoreCase = true)) {
                    // Scans all attributes of the gpx element for xmlns: declarations and keeps
                    // the local prefix bound to each known extension URI. Example: xmlns:g3 with
                    // the matching URI gives substring(6) = "g3", since "xmlns:" is 6 characters
                    // long.
                    val count = rootNode.attributeCount()
                    var i = 0
                    while (true) {
                        if (i >= count) {
                            break
                        }
                        val attrName = rootNode.attributeNameAt(i)
                        val attrValue = rootNode.attributeValueAt(i)
                        // Declarations with an empty name or value, or without the xmlns: prefix,
                        // are ignored and the default prefix stays in place.
                        if (AttributeValidator.isNotEmpty(attrName) && attrName.startsWith("xmlns:") && AttributeValidator.isNotEmpty(attrValue)) {
                            if (attrValue == "http://www.garmin.com/xmlschemas/GpxExtensions/v3") {
                                gpxxNamespace = attrName.substring(6)
                            } else if (attrValue == "http://www.garmin.com/xmlschemas/TrackPointExtension/v1" || attrValue == "http://www.garmin.com/xmlschemas/TrackPointExtension/v2") {
                                gpxtpxNamespace = attrName.substring(6)
                            } else if (attrValue == "http://www.locusmap.app" || attrValue == "http://www.locusmap.eu") {
                                locusNamespace = attrName.substring(6)
                            }
                        }
                        i++
                    }
                } else if (tagName.equals("metadata", ignoreCase = true)) {
                    onMetadata(rootNode)
                } else if (tagName.equals("rte", ignoreCase = true)) {
                    // Routes and tracks share parseTrack; only the state value differs, 11 for rte
                    // and 12 for trk.
                    parseTrack(11)
                } else if (tagName.equals("trk", ignoreCase = true)) {
                    parseTrack(12)
                } else if (tagName.equals("wpt", ignoreCase = true)) {
                    onWaypointEnd()
                } else {
                    // Any other top-level element is skipped as a whole, so its children never
                    // reach this listener.
                    rootNode.skip(tagName)
                }
                return true
            }

            override fun onEnd(interrupted: Boolean) {
            }
        })
        return null
    }

    /**
     * Scans a file on disk separately from parse: it builds its own Node, registers namespaces on
     * it and lets GpxElementHandler report to resultSink. It uses none of the parser's fields.
     */
    override fun scanFile(resultSink: ResultSink.Listener, filePath: String) {
        val node = Node(File(filePath))
        XmlNamespaces.register(node)
        node.walk(GpxElementHandler(resultSink))
    }

    override fun format(): FileParser.Format {
        return FileParser.Format.XML
    }

    /**
     * Decodes a waypoint's extensions block by prefix family: locus address, route and contact
     * tags, the gpxxNamespace address tags, gsak, gpxg favorites, navaid data and, when enabled,
     * plain id/status. Cache elements inside go to onCache.
     */
    private fun onExtensions(node: Node, payload: ParseState) {
        node.walk(object : Node.Listener {
            override fun onElement(node: Node, tagName: String): Boolean {
                if (!tagName.equals("groundspeak:cache", ignoreCase = true) && !tagName.equals("cache", ignoreCase = true)) {
                    // Only the address tags below are matched through the declared prefix; the
                    // rte*, email and icon tags need the literal locus: prefix, and a tag under
                    // the declared prefix that matches none of them is dropped.
                    val locusPrefix = "$locusNamespace:"
                    if (tagName.startsWith(locusPrefix)) {
                        if (tagName.equals("$locusNamespace:street", ignoreCase = true)) {
                            payload.track()!!.setParameter(50, node.text())
                        } else if (tagName.equals("$locusNamespace:city", ignoreCase = true)) {
                            payload.track()!!.setParameter(51, node.text())
                        } else if (tagName.equals("$locusNamespace:region", ignoreCase = true)) {
                            payload.track()!!.setParameter(52, node.text())
                        } else if (tagName.equals("$locusNamespace:postcode", ignoreCase = true)) {
                            payload.track()!!.setParameter(53, node.text())
                        } else if (tagName.equals("$locusNamespace:country", ignoreCase = true)) {
                            payload.track()!!.setParameter(54, node.text())
                        } else if (tagName.equals("locus:rteDistance", ignoreCase = true)) {
                            payload.track()?.setRouteDistance(NumberParser.toFloat(node.text()))
                        } else if (tagName.equals("locus:rteTime", ignoreCase = true)) {
                            payload.track()?.setRouteTime(NumberParser.toInt(node.text()))
                        } else if (tagName.equals("locus:rteSpeed", ignoreCase = true)) {
                            payload.track()?.setRouteSpeed(NumberParser.toFloat(node.text()))
                        } else if (tagName.equals("locus:rteStreet", ignoreCase = true)) {
                            payload.track()!!.setParameter(109, node.text())
                        } else if (tagName.equals("locus:rtePointAction", ignoreCase = true)) {
                            // Example: "7_silent" loses its 7-character suffix "_silent" to give
                            // "7". That parses as a non-negative number, so TurnType.fromId(7) is
                            // used with announcing turned off. A non-numeric text is looked up by
                            // name instead.
                            var actionText = node.text()
                            val silent: Boolean
                            if (actionText.endsWith("_silent")) {
                                actionText = actionText.substring(0, actionText.length - 7)
                                silent = true
                            } else {
                                silent = false
                            }
                            // The action is given either by its numeric id or by its name
                            val action = if (NumberParser.toInt(actionText, -1) >= 0) {
                                TurnType.fromId(NumberParser.toInt(actionText))
                            } else {
                                TurnType.fromString(actionText)
                            }
                            // An unknown action leaves the point unchanged, and in that case the
                            // _silent suffix has no effect either.
                            if (action != TurnType.UNDEFINED) {
                                payload.track()!!.setRouteAction(action)
                                if (silent) {
                                    payload.track()!!.setAnnounce(false)
                                }
                            }
                        } else if (tagName.equals("locus:email", ignoreCase = true)) {
                            val label = node.textOf("label")
                            (payload.track()!! as GeoData).addEmail(node.text(), label)
                        } else if (tagName.equals("locus:icon", ignoreCase = true)) {
                            (payload.track()!! as GeoData).setIcon(node.text())
                        }
                        return true
                    }
                    // Matches the prefix without its colon; the substring then drops the prefix
                    // plus one character. Example: prefix "g3" and tag "g3:city" give "city". The
                    // address names feed the same parameter slots as the locus address tags.
                    if (tagName.startsWith(gpxxNamespace)) {
                        val name = tagName.substring(gpxxNamespace.length + 1)
                        if (!name.equals("depth", ignoreCase = true) && !name.equals("displayMode", ignoreCase = true)) {
                            if (name.equals("streetAddress", ignoreCase = true)) {
                                payload.track()!!.setParameter(50, node.text())
                            } else if (name.equals("city", ignoreCase = true)) {
                                payload.track()!!.setParameter(51, node.text())
                            } else if (name.equals("country", ignoreCase = true)) {
                                payload.track()!!.setParameter(54, node.text())
                            } else if (name.equals("postalCode", ignoreCase = true)) {
                                payload.track()!!.setParameter(53, node.text())
                            } else if (name.equals("state", ignoreCase = true)) {
                                payload.track()!!.setParameter(52, node.text())
                            } else if (name.equals("phoneNumber", ignoreCase = true)) {
                                // A phone number is stored as a link whose label is the Category
                                // value.
                                val category = node.textOf("Category")
                                (payload.track()!! as GeoData).addLink(node.text(), category)
                            }
                        }
                        return true
                    }
                    if (tagName.equals("gsak:wptExtension", ignoreCase = true)) {
                        onGsak(node, payload)
                        return true
                    }
                    if (tagName.startsWith("gpxg:")) {
                        if (tagName.equals("gpxg:tag", ignoreCase = true)) {
                            val category = node.textOf("Category")
                            // Only a gpxg:tag whose Category is favorites, compared without case,
                            // is read as the favorite point count.
                            if (AttributeValidator.isNotEmpty(category) && category.equals("favorites", ignoreCase = true)) {
                                payload.cache()!!.setFavoritePoints(NumberParser.toInt(node.text()))
                            }
                        }
                        return true
                    }
                    if (tagName.startsWith("navaid:")) {
                        // Example: navaid name "ABC" on a point named "Old" becomes "ABC (Old)".
                        // If the names differ only in case, the navaid spelling replaces the old
                        // one.
                        if (tagName.equals("navaid:name", ignoreCase = true)) {
                            val name = node.text()
                            val currentName = payload.track()!!.name()
                            if (name.equals(currentName, ignoreCase = true)) {
                                payload.track()!!.setName(name)
                            } else {
                                payload.track()!!.setName("$name ($currentName)")
                            }
                        } else if (tagName.equals("navaid:country", ignoreCase = true)) {
                            payload.track()!!.setParameter(54, node.text())
                        } else if (tagName.equals("navaid:lastupdate", ignoreCase = true)) {
                            payload.track()!!.setTime(TimeParser.parseTime(node.text()))
                        } else if (tagName.equals("navaid:frequency", ignoreCase = true)) {
                            // The header (title, 3 columns, header row) is written once per table,
                            // and each frequency element then adds one row of type, frequency and
                            // name.
                            if (navaidTable == null) {
                                navaidTable = TextTable()
                                navaidTable!!.setTitle("Navaid data")
                                navaidTable!!.setColumnCount(3, null)
                                navaidTable!!.addRow(arrayOf("Type", "Frequency", "Name"))
                                navaidTable!!.finishHeader()
                            }
                            navaidTable!!.addRow(
                                arrayOf(
                                    node.textOf("type"),
                                    node.textOf("frequency"),
                                    node.textOf("name")
                                )
                            )
                        } else if (tagName.equals("navaid:magvar", ignoreCase = true)) {
                            // magnetic variation is not used
                        }
                        return true
                    }
                    // Plain id and status tags are read only when the document options ask for
                    // cache ids. The id also becomes the name when the point has none. status is
                    // compared with "closed" exactly, giving "1", and any other text gives "0".
                    if (document.options().parseCacheIds()) {
                        if (tagName.equals("id", ignoreCase = true)) {
                            val id = node.text()
                            payload.track()!!.setParameter(301, id)
                            if (TextUtils.isEmpty(payload.track()!!.name())) {
                                payload.track()!!.setName(id)
                            }
                        } else if (tagName == "status") {
                            payload.track()!!.setParameter(302, if (node.text() == "closed") "1" else "0")
                        }
                    }
                    return true
                }
                onCache(node, payload)
                return true
            }

            override fun onAttribute(node: Node, tagName: String): Boolean {
                var result = true
                if (tagName.equals("extensions", ignoreCase = true)) {
                    // Append the collected navaid table to the description
                    if (navaidTable != null) {
                        // The rendered table is appended to parameter 30 after a space; with no
                        // prior description the result starts with that space.
                        val table = navaidTable!!.render()
                        val description = payload.track()!!.parameter(30)
                        val current = description ?: ""
                        payload.track()!!.setParameter(30, "$current $table")
                        navaidTable = null
                    }
                    // Ends this walk at the closing extensions tag, after the table has been
                    // flushed.
                    result = false
                }
                return result
            }

            override fun onEnd(interrupted: Boolean) {
            }
        })
    }

    /**
     * Fills the waypoint's EventData from a cache element: id, name and the optional flags from
     * its attributes, then the children via GpxCacheHandler. A flag attribute that is absent
     * leaves the current value untouched, and any other text parses as false.
     */
    private fun onCache(node: Node, payload: ParseState) {
        // The id is parsed as an Int and then widened, so it has the Int range of
        // NumberParser.toInt.
        payload.cache()!!.setId(NumberParser.toInt(node.textOf("id")).toLong())
        payload.cache()!!.setName(payload.track()!!.name())
        if (node.textOf("available") != null) {
            payload.cache()!!.setAvailable(java.lang.Boolean.parseBoolean(node.textOf("available")))
        }
        if (node.textOf("archived") != null) {
            payload.cache()!!.setArchived(java.lang.Boolean.parseBoolean(node.textOf("archived")))
        }
        // Use the point name as cache code when it looks like one
        if (payload.cache()!!.code().length == 0) {
            if (CacheCodes.isCacheCode(payload.track()!!.name())) {
                payload.cache()!!.setCode(payload.track()!!.name())
            }
        }
        if (node.textOf("memberonly") != null) {
            payload.cache()!!.setPremiumOnly(java.lang.Boolean.parseBoolean(node.textOf("memberonly")))
        }
        // The groundspeak style is active only while GpxCacheHandler walks the children and is
        // removed straight after.
        node.addStyle("groundspeak")
        node.walk(GpxCacheHandler(payload, this))
        node.removeStyle("groundspeak")
    }

    /**
     * Builds a TravelBug from a trackable element's attributes; the GpxTrackableHandler walk then
     * fills in its children.
     */
    internal fun parseTravelBug(node: Node, payload: ParseState) {
        val travelBug = TravelBug()
        val ref = node.textOf("ref")
        if (ref != null) {
            travelBug.setUrl("http://www.geocaching.com/track/details.aspx?tracker=$ref")
        }
        travelBug.setId(NumberParser.toLong(node.textOf("id")))
        val image = node.textOf("cpImg")
        if (image != null) {
            travelBug.setImage(image)
        }
        val guid = node.textOf("guid")
        // The guid form of the URL is used only when url() is still empty after the ref step, so a
        // ref URL takes precedence.
        if (guid != null && TextUtils.isEmpty(travelBug.url())) {
            travelBug.setUrl("http://www.geocaching.com/track/details.aspx?guid=$guid")
        }
        node.walk(GpxTrackableHandler(travelBug, payload))
    }

    /**
     * Takes the log id from the element's id attribute before GpxLogHandler reads the children.
     */
    internal fun parseCacheLog(node: Node, payload: ParseState) {
        val cacheLog = CacheLog()
        cacheLog.setId(NumberParser.toInt(node.textOf("id")))
        node.walk(GpxLogHandler(cacheLog, payload))
    }

    /**
     * Copies gsak extension fields into the waypoint's cache and passes image elements to their
     * own handlers; the walk stops at the closing gsak:wptExtension.
     */
    private fun onGsak(node: Node, payload: ParseState) {
        node.walk(object : Node.Listener {
            override fun onElement(node: Node, tagName: String): Boolean {
                if (tagName.equals("gsak:CacheImage", ignoreCase = true)) {
                    parseGsakCacheImage(node, payload)
                } else if (tagName.equals("gsak:code", ignoreCase = true)) {
                    payload.cache()!!.setCode(node.text())
                } else if (tagName.equals("gsak:FavPoints", ignoreCase = true)) {
                    payload.cache()!!.setFavoritePoints(NumberParser.toInt(node.text()))
                } else if (tagName.equals("gsak:GcNote", ignoreCase = true)) {
                    payload.cache()!!.setNote(node.text())
                } else if (tagName.equals("gsak:IsPremium", ignoreCase = true)) {
                    payload.cache()!!.setPremiumOnly(NumberParser.toBoolean(node.text()))
                } else if (tagName.equals("gsak:latbeforecorrect", ignoreCase = true)) {
                    // Either pre-correction coordinate alone marks the cache as corrected; the
                    // other one stays at whatever value it had.
                    payload.cache()!!.setOriginalLatitude(NumberParser.toDouble(node.text()))
                    payload.cache()!!.setCorrected(true)
                } else if (tagName.equals("gsak:LogImage", ignoreCase = true)) {
                    parseGsakLogImage(node, payload)
                } else if (tagName.equals("gsak:lonbeforecorrect", ignoreCase = true)) {
                    payload.cache()!!.setOriginalLongitude(NumberParser.toDouble(node.text()))
                    payload.cache()!!.setCorrected(true)
                }
                return true
            }

            override fun onAttribute(node: Node, tagName: String): Boolean {
                return !tagName.equals("gsak:wptExtension", ignoreCase = true)
            }

            override fun onEnd(interrupted: Boolean) {
            }
        })
    }

    private fun parseGsakCacheImage(node: Node, payload: ParseState) {
        node.walk(GsakCacheImageHandler(payload))
    }

    private fun parseGsakLogImage(node: Node, payload: ParseState) {
        node.walk(GpxLogImageHandler(payload))
    }

    private fun onOpencaching(node: Node, payload: ParseState) {
        node.walk(GpxOpenCachingHandler(payload))
    }

    /**
     * Starts a route or track only from the idle state; otherwise the element is logged and left
     * unread. Each accepted one gets a new TrackBuilder under the next FileParser id, and
     * GpxTrackHandler walks its children from the current cursor.
     */
    private fun parseTrack(type: Int) {
        if (currentTag != 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null as Throwable?,
                    LogFormatter.format(logger, null as String?),
                    "parseTrack() - state error, last:$currentTag, $previousTag"
                )
            }
            return
        }
        setTag(type)
        val builder = TrackBuilder(FileParser.nextId())
        if (AttributeValidator.isNotEmpty(defaultIcon)) {
            (builder.track() as GeoData).addLink(defaultIcon!!)
        }
        document.rootNode().walk(GpxTrackHandler(builder, this))
    }

    /**
     * Reads track-level extensions: display color, activity, the route compute options, and any
     * fill or line element under any prefix. The walk stops at the closing extensions tag.
     */
    internal fun parseTrackExtensions(node: Node, builder: TrackBuilder) {
        node.walk(object : Node.Listener {
            override fun onElement(node: Node, tagName: String): Boolean {
                if (tagName.equals("$gpxxNamespace:DisplayColor", ignoreCase = true)) {
                    // A color that fails to parse becomes 0, and a parsed value of 0 is treated
                    // the same way, leaving the line color unchanged.
                    val color = runCatching { app.ColorParser.parse(node.text().trim()) }.getOrDefault(0)
                    if (color != 0) {
                        styleOf(builder)!!.lineStyle!!.color = color
                    }
                } else if (tagName.equals("locus:activity", ignoreCase = true)) {
                    val activity = ActivityRegistry.byKey(node.text())
                    builder.track().mode = activity.id
                } else if (tagName.equals("locus:rteComputeType", ignoreCase = true)) {
                    builder.track().setParameter(120, node.text())
                } else if (tagName.equals("locus:rteSimpleRoundabouts", ignoreCase = true)) {
                    builder.track().setParameter(121, node.text())
                } else if (tagName.substringAfter(':').equals("fill", ignoreCase = true)) {
                    parseFillStyle(node, builder)
                } else if (tagName.substringAfter(':').equals("line", ignoreCase = true)) {
                    parseLineStyle(node, builder)
                }
                return true
            }

            override fun onAttribute(node: Node, tagName: String): Boolean {
                return !tagName.equals("extensions", ignoreCase = true)
            }

            override fun onEnd(interrupted: Boolean) {
            }
        })
    }

    /**
     * Turns on fill for the track's line style and hands the fill children to FillStyleHandler. It
     * throws InvalidObjectException if the track's style has no line style.
     */
    private fun parseFillStyle(node: Node, builder: TrackBuilder) {
        val lineStyle = styleOf(builder)!!.lineStyle
            ?: throw InvalidObjectException("Unable to obtain valid LineStyle instance")
        lineStyle.setFill(true)
        node.onChild("fill", FillStyleHandler(lineStyle, node))
    }

    private fun parseLineStyle(node: Node, builder: TrackBuilder) {
        val lineStyle = styleOf(builder)!!.lineStyle
            ?: throw InvalidObjectException("Unable to obtain valid LineStyle instance")
        node.walk(LineStyleHandler(lineStyle))
    }

    /**
     * Builds one trk or rte point from the element at the cursor and walks its children until
     * endTag closes. It adds the point either as a plain location or as a route point, followed by
     * any extra locations collected from route-point extensions.
     */
    internal fun parsePoint(node: Node, type: PointType, builder: TrackBuilder, endTag: String) {
        val location = Location2()
        location.setLat(NumberParser.toDouble(node.textOf("lat")))
        location.setLon(NumberParser.toDouble(node.textOf("lon")))
        val point = ProfileRecord("", location)
        // Time 0 marks a point with no own time; onEnd then falls back to the location time.
        point.setTime(0L)
        val extraLocations = ArrayList<Location2>()
        node.walk(object : Node.Listener {
            override fun onElement(node: Node, tagName: String): Boolean {
                if (handleField(tagName, node, point.location())) {
                    return true
                }
                // cache is null here, so geocache symbols never set a found flag on track or route
                // points; only route points try cmt as a turn action.
                if (handleCache(tagName, node, point, null, type == PointType.RTEPT)) {
                    return true
                }
                if (tagName.equals("type", ignoreCase = true)) {
                    point.setParameter(33, node.text())
                    return true
                }
                // Track-point extension values are read only for TRKPT and only under the prefix
                // declared for them on the gpx element.
                if (type == PointType.TRKPT && tagName.startsWith(gpxtpxNamespace)) {
                    val name = tagName.substring(gpxtpxNamespace.length + 1)
                    if (name.equals("atemp", ignoreCase = true)) {
                        point.location().setTemperature(NumberParser.toFloat(node.text()))
                    } else if (name.equals("cad", ignoreCase = true)) {
                        point.location().setCadence(NumberParser.toInt(node.text()).toShort())
                    } else if (name.equals("course", ignoreCase = true)) {
                        point.location().setBearing(NumberParser.toFloat(node.text()))
                    } else if (name.equals("hr", ignoreCase = true)) {
                        point.location().setHeartRate(NumberParser.toInt(node.text()).toShort())
                    } else if (name.equals("speed", ignoreCase = true)) {
                        point.location().setSpeed(NumberParser.toFloat(node.text()))
                    }
                    return true
                }
                // Matches any tag that begins with "extensions", and only for route points.
                if (type == PointType.RTEPT && tagName.startsWith("extensions")) {
                    parseRoutePointExtensions(node, point, extraLocations)
                }
                return true
            }

            override fun onAttribute(node: Node, tagName: String): Boolean {
                return !endTag.equals(tagName, ignoreCase = true)
            }

            override fun onEnd(interrupted: Boolean) {
                // Plain track points become locations, all others become route points
                if (type == PointType.TRKPT && point.routeAction() == TurnType.UNDEFINED) {
                    val pointLocation = point.location()
                    // The first timed location of a track sets the track's time if it has none
                    // yet.
                    if (builder.track().time() == 0L && pointLocation.time() > 0L) {
                        builder.track().setTime(pointLocation.time())
                    }
                    builder.addLocation(pointLocation)
                } else {
                    if (point.time() == 0L) {
                        point.setTime(point.location().time())
                    }
                    if (point.routeAction() == TurnType.UNDEFINED) {
                        point.setRouteAction(TurnType.PASS_PLACE)
                    }
                    if ("shaping".equals(point.parameter(33), ignoreCase = true)) {
                        point.setAnnounce(false)
                    }
                    builder.addPoint(point, true)
                }
                // Extra locations from route-point extensions follow the point itself, so they
                // keep their order in the track.
                for (extraLocation in extraLocations) {
                    builder.addLocation(extraLocation)
                }
            }
        })
    }

    /**
     * RoutePointExtensionHandler receives the point, this parser and the list that parsePoint
     * appends after the point.
     */
    private fun parseRoutePointExtensions(node: Node, point: GeoPoint, locations: ArrayList<Location2>) {
        node.walk(RoutePointExtensionHandler(point, this, locations))
    }

    /**
     * Decodes the tags shared by waypoints and route/track points and returns false only for names
     * it does not handle (anything besides cmt, date_created, desc, link, name, sym, url,
     * urlname). Every branch dereferences point, so a call that reaches one needs a non-null
     * point.
     */
    private fun handleCache(tagName: String, node: Node, point: GeoPoint?, cache: EventData?, parseAction: Boolean): Boolean {
        if (tagName.equals("cmt", ignoreCase = true)) {
            val comment = node.text().trim { it <= ' ' }
            // An empty or blank comment counts as handled but changes nothing.
            if (!AttributeValidator.isNotEmpty(comment)) {
                return true
            }
            var handled = false
            // Example: with parseAction true, a cmt holding a known turn name becomes the route
            // action and is not stored. Any other comment is stored in parameter 31.
            if (parseAction) {
                val action = TurnType.fromString(comment)
                if (action != TurnType.UNDEFINED) {
                    point!!.setRouteAction(action)
                    handled = true
                }
            }
            if (!handled) {
                point!!.setParameter(31, comment)
            }
            return true
        }
        if (tagName.equals("date_created", ignoreCase = true)) {
            val created = TimeParser.parseTime(node.text())
            // A creation date that parses to 0 or less leaves the point's time as it was.
            if (created > 0L) {
                point!!.setTime(created)
            }
        } else if (tagName.equals("desc", ignoreCase = true)) {
            (point!! as GeoData).setDescription(node.readText("desc"))
        } else if (tagName.equals("link", ignoreCase = true)) {
            GpxLinks.parse(node, point!!)
        } else if (tagName.equals("name", ignoreCase = true)) {
            point!!.setName(node.text().trim { it <= ' ' })
            return true
        } else if (tagName.equals("sym", ignoreCase = true)) {
            val symbol = node.text().trim { it <= ' ' }
            if (AttributeValidator.isNotEmpty(symbol)) {
                // Symbol priority: the two geocache found markers (only when a cache is given),
                // then a turn type, then the icon. The icon is set only if the point has none yet,
                // so the first usable sym wins.
                if (symbol.equals("Geocache Found", ignoreCase = true) && cache != null) {
                    cache.setFound(true)
                    return true
                }
                if (symbol.equals("Geocache", ignoreCase = true) && cache != null) {
                    cache.setFound(false)
                    return true
                }
                val action = TurnType.fromString(symbol)
                if (action != TurnType.UNDEFINED) {
                    point!!.setRouteAction(action)
                    return true
                }
                val data = point!! as GeoData
                if (!AttributeValidator.isNotEmpty(data.icon())) {
                    data.setIcon(symbol)
                    return true
                }
            }
            return true
        } else if (tagName.equals("url", ignoreCase = true)) {
            (point!! as GeoData).addLink(node.text())
        } else {
            // urlname uses setText, so it labels the most recent URL link rather than standing on
            // its own.
            if (!tagName.equals("urlname", ignoreCase = true)) {
                return false
            }
            setText(point, node.text())
        }
        return true
    }

    /**
     * Writes standard GPX location children into the given location and returns false for any
     * other name. hdop always sets horizontal accuracy, while pdop sets it only while none is
     * present, so a later hdop overrides an earlier pdop.
     */
    private fun handleField(tagName: String, node: Node, location: Location2): Boolean {
        if (tagName.equals("course", ignoreCase = true)) {
            location.setBearing(NumberParser.toFloat(node.text()))
        } else if (tagName.equals("ele", ignoreCase = true)) {
            location.setAltitude(NumberParser.toDouble(node.text()))
        } else if (tagName.equals("hdop", ignoreCase = true)) {
            location.setHorizontalAccuracy(NumberParser.toFloat(node.text()))
        } else if (tagName.equals("pdop", ignoreCase = true) && !location.hasHorizontalAccuracy()) {
            location.setHorizontalAccuracy(NumberParser.toFloat(node.text()))
        } else if (tagName.equals("vdop", ignoreCase = true)) {
            location.setVerticalAccuracy(NumberParser.toFloat(node.text()))
        } else if (tagName.equals("speed", ignoreCase = true)) {
            val speed = NumberParser.toFloat(node.text())
            // Speeds outside the range 0 to under 500 are dropped; 500 itself is rejected.
            if (speed >= 0.0f && speed < 500.0f) {
                location.setSpeed(speed)
            }
        } else {
            if (!tagName.equals("time", ignoreCase = true)) {
                return false
            }
            val time = parseTimestamp(node.text())
            // A time element whose text parses to 0 gets the current clock time, so such a point
            // never keeps time 0.
            location.setTime(if (time == 0L) System.currentTimeMillis() else time)
        }
        return true
    }

    // Uses the text as label of the last URL link of the point
    private fun setText(point: GeoPoint?, text: String?) {
        // Empty or null text, or a point with no URL links, leaves the attachments unchanged.
        // Otherwise the last URL link is removed and added again with the text as its label.
        if (point!!.attachments() != null) {
            if (!text.isNullOrEmpty()) {
                val links = point.attachments()!!.list(Attachments.Type.URL)
                if (links.isNotEmpty()) {
                    val lastLink = links[links.size - 1]
                    point.attachments()!!.remove(Attachments.Type.URL, lastLink.value())
                    point.attachments()!!.add(Attachments.Type.URL, text, lastLink.value())
                }
            }
        }
    }

    /**
     * Creates the track's style with an empty LineStyle on first use, so the color and line/fill
     * paths can write to it; an existing style is returned as it is.
     */
    private fun styleOf(builder: TrackBuilder): GeoDataStyle? {
        if (builder.track().style() == null) {
            builder.track().setStyle(GeoDataStyle().also { it.lineStyle = LineStyle() })
        }
        return builder.track().style()
    }

    companion object

    /**
     * Per-waypoint state created in onWaypointEnd and passed to the nested cache, trackable, log,
     * gsak and opencaching handlers. It holds the point, its cache data, the log images and two
     * text/flag pairs.
     */
    internal inner class ParseState {
        private var flagged = false
        private var track: GeoPoint? = null
        private var active = false
        private var cache: EventData? = null
        private var logs: List<LogImage>? = null
        private var text = ""
        private var label = ""

        fun track(): GeoPoint? {
            return track
        }

        fun setTrack(track: GeoPoint?) {
            this.track = track
        }

        fun cache(): EventData? {
            return cache
        }

        fun setCache(cache: EventData?) {
            this.cache = cache
        }

        fun getShortDescription(): String {
            return text
        }

        fun setShortDescription(text: String) {
            this.text = text
        }

        fun isShortDescriptionHtml(): Boolean {
            return active
        }

        fun setShortDescriptionHtml(active: Boolean) {
            this.active = active
        }

        fun getLongDescription(): String {
            return label
        }

        fun setLongDescription(label: String) {
            this.label = label
        }

        fun setLongDescriptionHtml(flagged: Boolean) {
            this.flagged = flagged
        }

        fun isLongDescriptionHtml(): Boolean {
            return flagged
        }

        fun setLogs(logs: List<LogImage>?) {
            this.logs = logs
        }

        fun logs(): List<LogImage>? {
            return logs
        }

        // the geocache handlers' names of the point, its cache details and the log images
        fun getProfile(): GeoPoint? = track
        fun getGeocache(): EventData? = cache
        fun getLogImages(): MutableList<LogImage>? = logs as MutableList<LogImage>?
        fun setLogImages(logs: MutableList<LogImage>?) = setLogs(logs)
    }

    /**
     * Tells parsePoint how to treat a point: TRKPT enables the track-point extension fields and
     * plain location output, and RTEPT enables turn actions from cmt and route-point extensions.
     */
    internal enum class PointType {
        TRKPT,
        RTEPT,
        WPT
    }
}
