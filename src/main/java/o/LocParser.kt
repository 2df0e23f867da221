/*
 * Reads LOC-format XML with a pull parser and turns each waypoint element into a ProfileRecord
 * with one linked track point, which goes to the NamespaceCount as a track. Only a 'loc' element
 * whose src is groundspeak creates cache details (container, difficulty, terrain, id, name);
 * otherwise those values are skipped. Parse state sits in a companion-level waypointStage field,
 * so every LocParser instance shares it, and each parse resets it to 0 first. registerNamespaces
 * walks the file on disk separately as a Node tree and calls finish on the sink after each
 * waypoint end.
 */
package o

import org.xmlpull.v1.XmlPullParser
import java.io.File
import app.Logger4

class LocParser : XmlParserBase() {

    override fun getParserType() = ParserType.XML

    /**
     * Returns null in every case. Records leave only through nc.addTrack, and the parse stops on
     * document end, on the closing 'loc' tag, or when a waypoint starts in an unexpected stage.
     */
    override fun parse(xf: XmlFeature, nc: NamespaceCount): String? {
        // Needed because the stage is companion state and may still hold a value left by an
        // earlier parse in any instance.
        waypointStage = 0

        // prepare objects
        var cd: CacheDetails? = null

        // prepare parser
        val parser = xf.rootNode

        while (true) {
            when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> return null
                XmlPullParser.START_TAG -> {
                    val tagName = parser.name
                    if (tagName.equals("loc", ignoreCase = true)) {
                        // loc node
                        val `val` = parser.readAttribute("src")
                        // For any other src, cd stays null, so every cd?. call below does nothing
                        // and only the name, position and links reach the record.
                        if (!`val`.isNullOrEmpty() && `val`.equals("groundspeak", ignoreCase = true)) {
                            cd = CacheDetails()
                        }
                    } else if (tagName.equals("waypoint", ignoreCase = true)) {
                        try {
                            // 13 marks "inside a waypoint". An exception caught below resets the
                            // stage to 0, so the next waypoint in the same document is still
                            // parsed.
                            if (waypointStage == 0 || waypointStage == 11) {
                                setWaypointStage(13)
                                // Created before any child is read, so a waypoint without name or
                                // coord children is still added with its initial values.
                                val pr = ProfileRecord("", TrackPoint())

                                // Consumes events up to the closing waypoint tag. Child end tags
                                // and text events fall through without effect.
                                while (true) {
                                    when (parser.next()) {
                                        XmlPullParser.START_TAG -> {
                                            val innerTag = parser.name
                                            if (innerTag.equals("container", ignoreCase = true)) {
                                                cd?.addContainer(NumberParser.parseInt(parser.text))
                                            } else if (innerTag.equals("coord", ignoreCase = true)) {
                                                val tp = TrackPoint()
                                                tp.latitude = NumberParser.parseDouble(parser.readAttribute("lat"))
                                                tp.longitude = NumberParser.parseDouble(parser.readAttribute("lon"))
                                                LocationLinker.link(pr, tp, false, false)
                                                val dval = NumberParser.parseDouble(parser.readAttribute("alt"))
                                                // A parsed altitude of exactly 0.0, for example
                                                // alt="0", counts as no altitude and leaves
                                                // tp.altitude untouched.
                                                if (dval != 0.0) {
                                                    tp.altitude = dval
                                                }
                                            } else if (innerTag.equals("difficulty", ignoreCase = true)) {
                                                cd?.setDifficulty(NumberParser.parseFloat(parser.text))
                                            } else if (innerTag.equals("link", ignoreCase = true)) {
                                                val txt = parser.readAttribute("text")
                                                CoursePointUtils.addLink(pr, parser.text, txt)
                                            } else if (innerTag.equals("name", ignoreCase = true)) {
                                                // The id attribute is required here. When it is
                                                // missing, the !! throws, the catch below resets the
                                                // stage, and this waypoint is never added.
                                                if (cd != null) {
                                                    val idSrc = parser.readAttribute("id")
                                                    cd.setId(idSrc!!)
                                                }
                                                val nameSrc = parser.text
                                                cd?.setName(nameSrc)
                                                // The same name goes to both the cache details and
                                                // the record.
                                                pr.setName(nameSrc)
                                            } else if (innerTag.equals("terrain", ignoreCase = true)) {
                                                if (cd != null) {
                                                    cd.setTerrain(NumberParser.parseFloat(parser.text))
                                                }
                                            }
                                        }

                                        XmlPullParser.END_TAG -> {
                                            val endTag = parser.name
                                            // Only the closing waypoint tag finishes a waypoint.
                                            // The stage returns to 0 and the record is passed to
                                            // nc before the inner loop is left.
                                            if (endTag.equals("waypoint", ignoreCase = true)) {
                                                setWaypointStage(0)
                                                nc.addTrack(pr, xf)
                                                break
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when a waypoint opens while the stage is neither 0 nor
                                // 11, for example 13 left from an unfinished waypoint. The whole
                                // document is then abandoned after the warning.
                                val logger = LogCategory.default
                                // The level check skips formatting when warnings are filtered out.
                                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                                    Logger4.w(
                                        null,
                                        LogFormatter.format(logger, null),
                                        "parseLoc() - 'waypoint' name error!!!"
                                    )
                                }
                                return null
                            }
                        } catch (e: Exception) {
                            // The partial record is dropped without reaching nc. The error is
                            // logged and printed, and the outer loop carries on with the next
                            // event.
                            setWaypointStage(0)
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                                Logger4.e(e, LogFormatter.format(logger, null), "parseLoc()")
                            }
                            e.printStackTrace()
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    val tagName = parser.name
                    // A closing loc tag ends the parse, even if more content follows it.
                    if (tagName.equals("loc", ignoreCase = true)) {
                        break
                    }
                }
            }
        }
        return null
    }

    /**
     * Independent of parse: it reads the file at rootPath through Node rather than the pull
     * parser, and calls ns.finish once for each waypoint end the walk reports.
     */
    override fun registerNamespaces(ns: XmlResult.XmlSink, rootPath: String) {
        // prepare document
        val d = Node(File(rootPath))

        NamespaceRegistry.register(d)

        // notify the sink about every finished waypoint
        d.parse(object : Node.Listener {
            override fun onWaypointEnd(n: Node, name: String): Boolean {
                // Other end names reported to this callback are ignored.
                if (name.equals("waypoint", ignoreCase = true)) {
                    ns.finish()
                }
                return true
            }

            override fun onFinish(success: Boolean) {}

            override fun onTagStart(n: Node, name: String): Boolean {
                return true
            }
        })
    }

    companion object {
        /**
         * Shared by all LocParser instances rather than kept per parse. 0 and 11 both count as
         * idle, 13 means inside a waypoint, and only 0 and 13 are ever set here.
         */
        private var waypointStage = 0

        private fun setWaypointStage(waypointStage: Int) {
            this.waypointStage = waypointStage
        }
    }
}
