/*
 * Receives the child elements of a geocache's cache extension through the Node.ParseListener
 * callbacks and copies their values onto the geocache held in the shared GpxParser.ParseState.
 * onElement handles each field element as it arrives. Most fields go straight onto the geocache,
 * descriptions are kept on the parse state together with their html flags, and log and travelbug
 * elements are handed to the outer GpxParser. When onStart is called with the cache name, the
 * collected descriptions and a single URL attachment are applied, a missing id may be derived, and
 * the geocache is stored on the profile only if it validates.
 */
package o

import app.TextChecks
import app.Logger4

class GpxCacheHandler internal constructor(
    internal val parent: GpxParser.ParseState,
    internal val outer: GpxParser
) : Node.ParseListener {

    override fun onStart(node: Node, name: String): Boolean {
        var processChildren = true
        when {
            // This is the only name for which onStart returns false; every other name returns
            // true. The descriptions are read from the parse state here, so onElement must already
            // have stored them.
            name.equals("cache", true) -> {
                var matchByCountry: List<Attachments.Item>? = null
                if (parent.getProfile()!!.getExtraData() != null) {
                    matchByCountry = parent.getProfile()!!.getExtraData()!!.getByType(Attachments.Type.URL)
                }
                // The URL is taken only when the profile's extra data holds exactly one URL item;
                // none or several leave the geocache URL as it was.
                if (matchByCountry != null && matchByCountry.size == 1) {
                    parent.getGeocache()!!.setUrl(matchByCountry[0].getValue())
                }
                parent.getGeocache()!!.setDescriptions(
                    parent.getShortDescription(),
                    parent.isShortDescriptionHtml(),
                    parent.getLongDescription(),
                    parent.isLongDescriptionHtml()
                )
                // Applies only to geocaches of type 21. If the name is set and the cache id is
                // empty, the id becomes LB followed by the first six characters of FileUtils.hash
                // of the name.
                if (parent.getGeocache()!!.getType() == 21) {
                    // without a cache id, one is derived from the name
                    if (!TextChecks.hasText(parent.getGeocache()!!.getCacheId()) &&
                        TextChecks.hasText(parent.getGeocache()!!.getName())
                    ) {
                        parent.getGeocache()!!
                            .setCacheId(
                                "LB" + FileUtils.hash(
                                    parent.getGeocache()!!.getName()
                                ).substring(0, 6)
                            )
                    }
                }

                // An invalid geocache is not stored on the profile. It only produces a warning,
                // and only when the default log category lets WARN through.
                if (parent.getGeocache()!!.isValid()) {
                    parent.getProfile()!!.setGeocache(parent.getGeocache())
                } else {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        val tag = LogFormatter.format(logger, null)
                        Logger4.w(null, tag, "parsePtGcExtension(), invalid cache, cacheId:${parent.getGeocache()!!.getCacheId()}, cacheName${parent.getGeocache()!!.getName()}, type: ${parent.getGeocache()!!.getType()}")
                    }
                }
                processChildren = false
            }
        }
        return processChildren
    }

    override fun onElement(node: Node, name: String): Boolean {
        when {
            name.equals("attribute", true) -> {
                // For id 5 and inc 1 the stored id is 5 + 1 * 100 = 105.
                var attribute = WaypointAttribute("")
                // the attribute id is encoded as id + inc * 100
                val attributeId = IntParser.parseInt(node.attribute("id")) +
                        IntParser.parseInt(node.attribute("inc")) * 100
                // A sum of 0 falls back to the cpImg attribute; if that is empty too, the
                // attribute built from an empty string is still added.
                if (attributeId != 0) {
                    attribute.setId(attributeId)
                } else {
                    val image = node.attribute("cpImg")
                    if (!image.isNullOrEmpty()) {
                        attribute = WaypointAttribute(image)
                    }
                }
                parent.getGeocache()!!.cacheAttributes.add(attribute)
            }

            name.equals("container", true) ->
                parent.getGeocache()!!.setContainer(node.text())

            name.equals("country", true) ->
                parent.getGeocache()!!.setCountry(node.text())

            name.equals("difficulty", true) ->
                parent.getGeocache()!!.setDifficulty(IntParser.parseFloat(node.text()))

            name.equals("encoded_hints", true) ->
                parent.getGeocache()!!.setEncodedHints(node.text())

            name.equals("exported", true) ->
                parent.getGeocache()!!.setExported(node.text())

            name.equals("favorite_points", true) ->
                parent.getGeocache()!!.setFavoritePoints(IntParser.parseInt(node.text()))

            name.equals("lastupdated", true) ->
                parent.getGeocache()!!.setLastUpdated(node.text())

            // Logs and travel bugs are parsed by the outer GpxParser, which receives the same
            // parse state so their results reach this geocache.
            name.equals("log", true) ->
                outer.parseCacheLog(node, parent)

            // Stored on the parse state, not the geocache, until the cache callback in onStart
            // copies both descriptions with their html flags.
            name.equals("long_description", true) -> {
                parent.setLongDescriptionHtml(IntParser.parseBoolean(node.attribute("html")))
                parent.setLongDescription(node.text())
            }

            // The name is also copied to the profile, and it is the value the cache id fallback in
            // onStart hashes.
            name.equals("name", true) -> {
                parent.getGeocache()!!.setName(node.text())
                parent.getProfile()!!
                    .setName(parent.getGeocache()!!.getName())
                parent.getGeocache()!!.getName()
            }

            name.equals("owner", true) ->
                parent.getGeocache()!!.setOwner(node.text())

            name.equals("personal_note", true) ->
                parent.getGeocache()!!.setPersonalNote(node.text())

            name.equals("placed_by", true) ->
                parent.getGeocache()!!.setPlacedBy(node.text())

            name.equals("short_description", true) -> {
                parent.setShortDescriptionHtml(
                    IntParser.parseBoolean(
                        node.attribute("html")
                    )
                )
                parent.setShortDescription(node.text())
            }

            name.equals("state", true) ->
                parent.getGeocache()!!.setState(node.text())

            name.equals("terrain", true) ->
                parent.getGeocache()!!.setTerrain(IntParser.parseFloat(node.text()))

            name.equals("travelbug", true) ->
                outer.parseTravelBug(node, parent)

            name.equals("type", true) ->
                parent.getGeocache()!!.setType(node.text())
        }
        // Always returns true, whatever the element name.
        return true
    }

    override fun onFinished(flag: Boolean) {
    }
}
