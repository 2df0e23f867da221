/*
 * Imports TCX XML, turning each course and each activity into a track that is written to a sink.
 * parse stores the source, the sink and the current node in fields, then steps through nodes and
 * hands courses and activities elements to nested readers. Each reader walks its subtree with a
 * Node.Visitor that collects values in onElement and, in shouldEnter, acts when it meets its own
 * element's name. readTrack and readTrackPoint build tracks, and readCoursePoint with
 * iconForCoursePointAction builds course points. The sink is used with !!, so parse must run
 * before any reader writes; importFile never sets it.
 */
package o

import java.io.File
import java.util.concurrent.TimeUnit
import app.Logger4

class TcxImporter(
) : Importer() {

    override fun format(): Importer.Format = Importer.Format.XML
    /**
     * The loop's only exit is a node whose type is 1, and it returns null there. A type 2 node
     * named courses or activities, in any case, runs the matching reader. Every node, handled or
     * not, is then passed by next().
     */
    override fun parse(source: Source, sink: Sink): String? {
        // The readers below all read currentNode, source and sink, so these three fields must be
        // set before the loop starts.
        this.currentNode = source.getRoot()
        this.source = source
        this.sink = sink

        while (true) {
            when (currentNode.nodeType()) {
                1 -> return null
                2 -> {
                    val name = currentNode.getName()
                    when {
                        StringUtils.equals("courses", name, true) -> readCourses()
                        StringUtils.equals("activities", name, true) -> readActivities()
                    }
                }
            }
            currentNode.next()
        }
    }

    /**
     * Reading this before parse assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var currentNode: Node
    /**
     * Builds a Node from the file, normalizes namespaces, then walks the tree and calls
     * callback.onDone once for each element named track, in any case. A file with three tracks
     * signals three times, and a file with none never signals. It leaves source and sink
     * untouched.
     */
    override fun importFile(callback: ImportCallback, path: String) {
        val node = Node(File(path))
        NamespaceUtils.normalize(node)
        node.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =true
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals(name, "track", true)) {
                    callback.onDone()
                }
                return true
            }
        })
    }

    /**
     * Set only by parse. The readers pass source to sink.write unchanged and dereference sink with
     * !!, which throws NullPointerException if parse has not run.
     */
    private var source: Source? = null
    private var sink: Sink? = null

    /**
     * Hands each course child to readCourse and skips other children by name; shouldEnter returns
     * false for the courses name itself.
     */
    private fun readCourses() {
        currentNode.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =!StringUtils.equals("courses", name, true)
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("course", name, true)) {
                    readCourse()
                } else {
                    currentNode.skip(name)
                }
                return true
            }
        })
    }

    private fun readCourse() {
        currentNode.walk(object : Node.Visitor {
            // The course and its name live in a visitor that is created per readCourse call, so
            // each course element starts with neither.
            private var course: Course? = null
            private var courseName = ""
            // On the course name, a collected course gets courseName on its track, is passed to
            // Sink.prepare and is written. A course whose tracks held no points stays null and is
            // not written.
            override fun shouldEnter(node: Node, name: String): Boolean {
                if (StringUtils.equals("course", name, true)) {
                    val course = course
                    if (course != null) {
                        val info = this.course!!.getTrack()
                        info.setName(courseName)
                        Sink.prepare(course)
                        sink!!.write(course.getTrack(), source)
                    }
                    return false
                }
                return true
            }

            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("coursePoint", name, true)) {
                    // This gets the course as it stands now, so course points that come before the
                    // first track with points reach readCoursePoint with null and are not added.
                    readCoursePoint(course)
                } else if (StringUtils.equals("lap", name, true)) {
                    // Do nothing
                } else if (StringUtils.equals("name", name, true)) {
                    courseName = node.getText()
                } else if (StringUtils.equals("track", name, true)) {
                    // readTrack resets and refills an existing course and returns null when the
                    // new track has no points, so a later empty track replaces an earlier filled
                    // course with null.
                    course = readTrack(currentNode, course)
                } else {
                    node.skip(name)
                }
                return true
            }

        })
    }

    /**
     * Follows the same pattern as readCourses, for activities and their activity children.
     */
    private fun readActivities() {
        currentNode.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =!StringUtils.equals("activities", name, true)
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("activity", name, true)) {
                    readActivity()
                } else {
                    node.skip(name)
                }
                return true
            }

        })
    }

    private fun readActivity() {
        currentNode.walk(object : Node.Visitor {
            private var course: Course? = null
            private var trackName = ""
            // Activities take their name from the notes child and are written without
            // Sink.prepare, unlike courses.
            override fun shouldEnter(node: Node, name: String): Boolean {
                if (StringUtils.equals("activity", name, true)) {
                    val course = course
                    if (course != null) {
                        course.getTrack().setName(trackName)
                        sink!!.write(course.getTrack(), source)
                    }
                    return false
                }
                return true
            }

            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("notes", name, true)) {
                    trackName = currentNode.getText()
                } else if (StringUtils.equals("lap", name, true)) {
                    // Do nothing
                } else if (StringUtils.equals("track", name, true)) {
                    course = readTrack(currentNode, course)
                } else {
                    currentNode.skip(name)
                }
                return true
            }
        })
    }

    /**
     * These are shared by every readTrackPoint call, and nothing in this class resets them, so the
     * remembered heart rate carries over across tracks, activities and parse calls.
     */
    private var lastHeartRate: Short = 0
    private var lastTime: Long = 0

    /**
     * Example: with course null, a new Course around Importer.newTrack() is filled. If every track
     * point is rejected, size is 0 and null comes back.
     */
    private fun readTrack(node: Node, course: Course?): Course? {
        var course = course

        // Reset the given course, or create a new one
        if (course != null) {
            course.reset()
        } else {
            course = Course(Importer.newTrack())
        }
        val current: Course = course

        // Read all track points
        node.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =!StringUtils.equals("track", name, true)
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("trackPoint", name, true)) {
                    // Points that readTrackPoint rejects are left out, so the size check below
                    // counts only accepted points.
                    val point: Location2? = readTrackPoint(node)
                    if (point != null) {
                        current.addPoint(point)
                    }
                } else {
                    node.skip(name)
                }
                return true
            }
        })

        // Return the course only if it holds any points
        if (current.getTrack().size() > 0) {
            return current
        }
        return null
    }

    /**
     * Fills one Location2 from the children of a track point and returns it, or null if
     * CoordinateValidator rejects it. The heart-rate carry-over below updates lastHeartRate and
     * lastTime as a side effect.
     */
    private fun readTrackPoint(node: Node): Location2? {
        val point = Location2()
        node.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =!StringUtils.equals("TrackPoint", name, true)
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("AltitudeMeters", name, true)) {
                    point.setAltitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("distanceMeters", name, true)) {
                    // Do nothing
                } else if (StringUtils.equals("HeartRateBpm", name, true)) {
                    readHeartRate(currentNode, point)
                } else if (StringUtils.equals("LatitudeDegrees", name, true)) {
                    point.setLatitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("LongitudeDegrees", name, true)) {
                    point.setLongitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("Position", name, true)) {
                    // Do nothing
                } else if (StringUtils.equals("Time", name, true)) {
                    // Times that parse to 0 or less are not set on the point.
                    val timestamp = TimeParser.parse(currentNode.getText())
                    if (timestamp > 0) {
                        point.setTime(timestamp)
                    }
                } else {
                    currentNode.skip(name)
                }
                return true
            }
        })

        // Remember the heart rate and time of the last point with a fix
        if (point.hasFix() && point.getTime() > 0) {
            lastHeartRate = point.getHeartRate()
            lastTime = point.getTime()
        }

        // Copy the last heart rate if it is less than a minute old
        if ((lastHeartRate > 0) && (point.getTime() - lastTime) < TimeUnit.SECONDS.toMillis(60)) {
            point.setHeartRate(lastHeartRate)
        }

        // The remembered pair has already been updated from this point even when it is rejected
        // here.
        return if (CoordinateValidator.isValid(point)) {
            point
        } else {
            null
        }
    }

    /**
     * Sets the heart rate from a Value child only when it parses above 0. toShort keeps only the
     * low 16 bits, so values above 32767 wrap. This onElement returns false, unlike the other
     * visitors.
     */
    private fun readHeartRate(node: Node, point: Location2) {
        node.walk(object : Node.Visitor {
            override fun shouldEnter(node: Node, name: String): Boolean =!StringUtils.equals("HeartRateBpm", name, true)
            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("Value", name, true)) {
                    val heartRate = NumberParser.parseInt(node.getText())
                    if (heartRate > 0) {
                        point.setHeartRate(heartRate.toShort())
                    }
                }
                return false
            }
        })
    }

    /**
     * Builds one ProfileRecord and one Location2 from the children of a course point. On the
     * coursePoint name, a location that fails CoordinateValidator drops the point. Otherwise the
     * point is attached with PointMatcher, named by fixName and added to the course when there is
     * one.
     */
    private fun readCoursePoint(course: Course?) {
        currentNode.walk(object : Node.Visitor {
            private val coursePoint = ProfileRecord()
            private val location: Location2 = Location2()
            private var pointTypeName: String = ""
            override fun shouldEnter(node: Node, name: String): Boolean {
                if (StringUtils.equals("coursePoint", name, true)) {
                    // Make sure its a valid point
                    if (!CoordinateValidator.isValid(location)) {
                        return false
                    }

                    // Finalize point
                    PointMatcher.attach(coursePoint, location, false, false)
                    fixName(coursePoint)

                    // Add it to course
                    course?.addCoursePoint(coursePoint, false)
                    return false
                }
                return true
            }

            // Fill in a missing name from the notes, the description or the point type
            private fun fixName(record: ProfileRecord) {
                if (!CoordinateFilter.accepts(record, true)) {
                    return
                }

                if (TextCheck.hasText(record.getField(109))) {
                    return
                }

                var name: String? = if (record.getField(30) != null) record.getField(30) else null
                if (!TextCheck.hasText(name) && TextCheck.hasText(record.getDescription())) {
                    name = record.getDescription()
                }

                if (!TextCheck.hasText(name) && TextCheck.hasText(pointTypeName)) {
                    name = pointTypeName
                }

                if (TextCheck.hasText(name)) {
                    record.setField(109, name)
                }
            }

            override fun onComplete(success: Boolean) {}
            override fun onElement(node: Node, name: String): Boolean {
                if (StringUtils.equals("altitudeMeters", name, true)) {
                    location.setAltitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("latitudeDegrees", name, true)) {
                    location.setLatitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("longitudeDegrees", name, true)) {
                    location.setLongitude(NumberParser.parseDouble(currentNode.getText()))
                } else if (StringUtils.equals("name", name, true)) {
                    coursePoint.setName(currentNode.getText())
                } else if (StringUtils.equals("notes", name, true)) {
                    coursePoint.setField(30, currentNode.getText())
                } else if (StringUtils.equals("pointType", name, true)) {
                    // Unknown types fall back to PASS_PLACE. For any type that
                    // CoordinateFilter.isTurn rejects, the name is set from
                    // iconForCoursePointAction, with an empty string when no icon matches. The
                    // type is set in every case, and pointTypeName is kept for fixName.
                    pointTypeName = currentNode.getText()
                    var action = TurnDirection.fromString(pointTypeName)
                    if (action == TurnDirection.UNDEFINED) {
                        action = TurnDirection.PASS_PLACE
                    }

                    if (!CoordinateFilter.isTurn(action)) {
                        val icon = iconForCoursePointAction(pointTypeName)
                        CoursePointUtils.setName(coursePoint, icon ?: "")
                    }
                    CoursePointUtils.setType(coursePoint, action)
                } else if (StringUtils.equals("position", name, true)) {
                    // Do nothing
                } else if (StringUtils.equals("time", name, true)) {
                    val timestamp = TimeParser.parse(currentNode.getText())
                    if (timestamp > 0) {
                        coursePoint.setTime(timestamp)
                    }
                } else {
                    currentNode.skip(name)
                }
                return true
            }
        })
    }

    // Map TCX course point types to icon names
    private fun iconForCoursePointAction(action: String?): String? {
        // Null or empty input gives null. The debug line is written only when the default
        // category's minimum priority allows DEBUG.
        if (action == null || action.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "getIconForCoursePointAction($action), invalid")
            }
            return null
        }

        // Matching here is exact and case-sensitive, unlike the element names. Each category also
        // has a form cut to its first ten characters, for example "Hors Categ", that maps to the
        // same icon. "water" in lower case falls through to the unknown-action branch.
        when (action) {
            "1st Category",
            "1st Catego",
            -> return "Number 1, Red"

            "2nd Category",
            "2nd Catego",
            -> return "Number 2, Red"

            "3rd Category",
            "3rd Catego",
            -> return "Number 3, Red"

            "4th Category",
            "4th Catego",
            -> return "Number 4, Red"

            "Hors Category",
            "Hors Categ",
            -> return "Number 0, Red"

            "Danger" -> return "Danger Area"
            "First Aid" -> return "Medical Facility"
            "Food" -> return "Restaurant"
            "Generic" -> return "Flag"
            "Left" -> return "Navaid, White/Red"
            "Right" -> return "Navaid, White/Green"
            "Sprint" -> return "Civil"
            "Straight" -> return "Navaid, White"
            "Summit" -> return "Summit"
            "Valley" -> return "Dropoff"
            "Water" -> return "Drinking Water"
        }

        // Any text not matched above gives null, with the same debug-level check before logging.
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "getIconForCoursePointAction($action), unknown action")
        }
        return null
    }
}
