/*
 * Writes a TCX XML document as either an activity or a course, using the mode fixed at
 * construction. The constructor emits the XML declaration, the root element and the opening
 * Courses or Activities element. writeEntry opens the Activity lap or the Course lap and Track,
 * and addTrackPoint appends Trackpoint elements with a running distance. writePoint(ProfileRecord)
 * renders course points into a separate buffer. writeEnd closes the track, adds notes and, in
 * course mode only, appends the buffered course points, and writeFooter closes the root.
 */
package o;

import com.dradenia.locus.core.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * TCX document writer
 */
public class TcxWriter extends DocumentWriter {

    // final values
    private final TcxExport.ExportMode mMode;
    /**
     * Turn-name lookup used to label course points that carry a turn instruction.
     */
    private final TurnNameFactory mTurnNames;

    //
    // working attributes
    //

    private double mDistance;
    /**
     * Notes text written once in writeEnd. It is reset to the entry description by writeActivity
     * and writeCourse, and it stays empty until then, so no Notes element appears before an entry.
     */
    private StringBuilder mNotes;
    /**
     * Previous trackpoint. It is null until the first addTrackPoint, so the first point adds no
     * distance.
     */
    private Location mLastPoint;
    /**
     * Collects the CoursePoint XML produced by writePoint(ProfileRecord). It is written out only
     * in COURSE mode, after Track and Notes, because TCX places CoursePoint entries after those
     * inside a Course.
     */
    private final StringBuilder mPointsBuffer;


    /**
     * Constructor used to init all important aspects related to TCX document generating
     * @param output target output
     * @param mode export mode (activity/course)
     */
    public TcxWriter(OutputTarget output, String encoding, TcxExport.ExportMode mode, boolean simple) {
        super(output, encoding, false, simple);

        // final values
        mTurnNames = TurnNameFactory.create(TurnNameFactory.NameVersion.VERSION_1);

        // fill variables from input
        this.mMode = mode;

        // init working objects
        this.mDistance = 0d;
        this.mLastPoint = null;
        this.mNotes = new StringBuilder();
        this.mPointsBuffer = new StringBuilder();

        // init document
        writeHeader();
    }

    /**
     * Opens the document; the root and Courses/Activities elements stay open until writeFooter. An
     * unsupported mode throws here, so construction fails, which is why the later mode switches
     * need no default.
     */
    private void writeHeader() {
        writer().println("<?xml version=\"1.0\" encoding=\"" +
                TextEncoding.DEFAULT.getName() + "\" standalone=\"yes\"?>");

        writer().println("<TrainingCenterDatabase " +
                "xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"");
        writer().println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        writer().println(" xsi:schemaLocation=\"" +
                "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 " +
                "http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">");
        switch (mMode) {
            case COURSE:
                writer().println("<Courses>");
                break;

            case ACTIVITY:
                writer().println("<Activities>");
                break;

            default:
                throw new IllegalArgumentException("Unsupported mode '" + mMode + "'");
        }
    }

    /**
     * No per-point work is done in this hook; Trackpoint output is produced by addTrackPoint.
     */
    @Override
    protected void onTrackPoint(Location loc) {
    }

    @Override
    protected void writeFooter() {
        switch (mMode) {
            case COURSE:
                writer().println("</Courses>");
                break;

            case ACTIVITY:
                writer().println("</Activities>");
                break;
        }
        // Closes the root opened in writeHeader; any Activity or Course content must already be
        // complete for the XML to nest correctly.
        writer().println("</TrainingCenterDatabase>");
    }

    @Override
    protected void writeStart() {
    }

    /**
     * Renders one course point into a temporary writer instead of writer(), because the points
     * must appear after the Track and Notes that are written later.
     */
    @Override
    protected void writePoint(ProfileRecord record) {
        // create temp output
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A PrintWriter over a byte stream encodes with the default charset, matching the new
        // String(byte[]) decode at the end, so the text round-trips unchanged.
        PrintWriter pw = new PrintWriter(baos);

        // start writing point
        pw.println("\t\t<CoursePoint>");

        // write name of point
        TurnType td = CoursePointUtils.toTurnDirection(record);
        String name;
        boolean hasInstruction = TurnDirectionUtils.hasInstruction(td);
        // A turn instruction names the point by its turn type; otherwise the record's own name is
        // used. An empty result falls back to the localized unknown string.
        if (hasInstruction) {
            name = mTurnNames.getName(td);
        } else {
            name = record.getName();
        }
        if (!CoordinateValidator.isNotEmpty(name)) {
            name = ResourceHelper.getString(R.string.unknown);
        }

        // assure that name is not longer than 10 chars
        if (name.length() > 10) {
            // Names are cut to ten characters, for example "RightSharpTurn" (14 chars) becomes
            // "RightSharp".
            name = name.substring(0, 10);
        }
        pw.println("\t\t\t<Name>" + XmlHelper.ESCAPER.escape(name) + "</Name>");

        // write point
        writePoint(pw, record.getLocation(), -1.0d, 3);

        // write point type
        switch (td) {
            // Turn types collapse to the four TCX point types: the listed left variants to Left,
            // the listed right variants to Right, straight to Straight, and everything else,
            // including no instruction, to Generic.
            case LEFT:
            case LEFT_SLIGHT:
            case LEFT_SHARP:
            case EXIT_LEFT:
            case MERGE_LEFT:
            case RAMP_ON_LEFT:
                pw.println("\t\t\t<PointType>Left</PointType>");
                break;

            case RIGHT:
            case RIGHT_SLIGHT:
            case RIGHT_SHARP:
            case EXIT_RIGHT:
            case MERGE_RIGHT:
            case RAMP_ON_RIGHT:
                pw.println("\t\t\t<PointType>Right</PointType>");
                break;

            case CONTINUE_STRAIGHT:
                pw.println("\t\t\t<PointType>Straight</PointType>");
                break;

            default:
                pw.println("\t\t\t<PointType>Generic</PointType>");
                break;
        }

        // write point comment
        String comment = record.getField(30);
        // Field 30 is the preferred comment; field 109 is used only for points with a turn
        // instruction whose field 30 is empty. No Notes element is written if the comment is still
        // empty.
        if (hasInstruction && !CoordinateValidator.isNotEmpty(comment)) {
            comment = record.getField(109);
        }
        if (CoordinateValidator.isNotEmpty(comment)) {
            pw.println("\t\t\t<Notes>" + XmlHelper.ESCAPER.escape(comment) + "</Notes>");
        }

        // and finish point
        pw.println("\t\t</CoursePoint>");

        // finish temp output and save point
        pw.close();
        // The preceding close() flushes the PrintWriter's buffered text into baos; reading the
        // bytes before that could drop part of the point.
        mPointsBuffer.append(new String(baos.toByteArray()));
    }

    /**
     * Narrows the catalog to its navigable form, so the superclass receives the filtered track
     * rather than the one passed in.
     */
    @Override
    public void begin(String name, String desc, TrackRecord cat) {
        // filter catalog to get only navigable one
        cat = TrackFilter.filter(cat, TrackMode.KIND.TRACK_WITH_NAVIGATION);
        super.begin(name, desc, cat);
    }

    /**
     * Modes other than these two write nothing here; writeHeader already rejects them.
     */
    @Override
    protected void writeEntry(String sname, String description, TrackRecord cat) {
        // decide what to do
        switch (mMode) {
            case ACTIVITY:
                writeActivity(description, cat);
                break;

            case COURSE:
                writeCourse(sname, description, cat);
                break;
        }
    }

    /**
     * Opens an Activity with its single Lap and Track, and leaves all three open for addTrackPoint
     * and writeEnd.
     */
    private void writeActivity(String description, TrackRecord cat) {
        // init some needed objects
        mNotes = new StringBuilder(description);

        // init sport
        String sport;
        // Sport code 18 maps to Running, 20 and 22 to Biking, and any other code to Other.
        switch(cat.getSport()) {
            case 18:
                sport = "Running";
                break;

            case 20:
            case 22:
                sport = "Biking";
                break;

            default:
                sport = "Other";
                break;
        }
        writer().println(String.format("\t<Activity Sport=\"%s\">", sport));

        // summarize all given information
        RideSummary cSum = cat.getSummary();

        // write activity ID
        writer().println("\t\t<Id>" + formatTime(cSum.getId()) + "</Id>");

        // write laps
        Location firstPoint = cat.getPoints().get(0);
        // The lap start time is the time of the first point, so the track is expected to hold at
        // least one point.
        writer().println(String.format("\t\t<Lap StartTime=\"%s\">",
                formatTime(firstPoint.getTime())));

        // add sumary values to file
        writer().println(String.format("\t\t\t<TotalTimeSeconds>%s</TotalTimeSeconds>",
                cSum.getElapsedMillis() / 1000));
        writer().println(String.format("\t\t\t<DistanceMeters>%s</DistanceMeters>",
                cSum.getDistance()));
        writer().println(String.format("\t\t\t<Calories>%s</Calories>",
                NumberFormatter.INSTANCE.format(1, cSum.getCalories())));
        writer().println("\t\t\t<Intensity>Active</Intensity>");
        writer().println("\t\t\t<TriggerMethod>Manual</TriggerMethod>");
        writer().println("\t\t\t<Track>");
    }

    /**
     * Opens a Course and writes a closed Lap holding totals and begin/end positions taken from the
     * first and last points. Track is left open for the trackpoints.
     */
    private void writeCourse(String sname, String description, TrackRecord cat) {
        // init some needed objects
        mNotes = new StringBuilder(description);

        // basic information
        writer().println("\t<Course>");
        // Course names are cut to fifteen characters, so a 20-character name keeps only its first
        // 15.
        if (sname.length() > 15) {
            sname = sname.substring(0, 15);
        }
        writer().println("\t\t<Name>" + XmlHelper.ESCAPER.escape(sname) + "</Name>");

        // summarize all given information
        RideSummary cSum = cat.getSummary();
        Location locFrom = cat.getPoints().get(0);
        // The last point is at getPointCount() - 1; with a single point, the begin and end
        // positions are the same location.
        Location locTo = cat.getPoints().get(cat.getPointCount() - 1);

        // write laps
        writer().println("\t\t<Lap>");

        // add sumary values to file
        writer().println("\t\t\t<TotalTimeSeconds>" + (cSum.getElapsedMillis() / 1000) +
                "</TotalTimeSeconds>");
        writer().println("\t\t\t<DistanceMeters>" + cSum.getDistance() + "</DistanceMeters>");
        writer().println("\t\t\t<BeginPosition>");
        writer().println("\t\t\t\t<LatitudeDegrees>" + locFrom.getLatitude() +
                "</LatitudeDegrees>");
        writer().println("\t\t\t\t<LongitudeDegrees>" + locFrom.getLongitude() +
                "</LongitudeDegrees>");
        writer().println("\t\t\t</BeginPosition>");
        writer().println("\t\t\t<EndPosition>");
        writer().println("\t\t\t\t<LatitudeDegrees>" + locTo.getLatitude() +
                "</LatitudeDegrees>");
        writer().println("\t\t\t\t<LongitudeDegrees>" + locTo.getLongitude() +
                "</LongitudeDegrees>");
        writer().println("\t\t\t</EndPosition>");
        writer().println("\t\t\t<Intensity>Active</Intensity>");
        writer().println("\t\t</Lap>");

        // start track
        writer().println("\t\t<Track>");
    }

    /**
     * Each trackpoint carries the cumulative distance from the first point: with segments of 120 m
     * and 80 m, the third point gets 200.00.
     */
    @Override
    protected void addTrackPoint(int index, Location loc) {
        // basic information
        writer().println("\t\t\t<Trackpoint>");

        // distance
        if (mLastPoint != null)  {
            mDistance += GeoUtils.computeDistance(mLastPoint, loc);
        }

        // write location parameters
        mLastPoint = loc;
        // Trackpoints nest one level deeper than course points, so they get four tabs against
        // three.
        writePoint(writer(), loc, mDistance, 4);

        // and finish point
        writer().println("\t\t\t</Trackpoint>");
    }

    /**
     * Shared by trackpoints and course points. A negative distance, as passed for course points,
     * omits DistanceMeters, while altitude, heart rate and cadence appear only when the location
     * has them.
     */
    private void writePoint(PrintWriter pw, Location loc, double distance, int tabsCount) {
        // create tabs
        StringBuilder sb = new StringBuilder();
        // A tabsCount of 3 yields three tab characters in front of every element this method
        // writes.
        for (int i=0; i<tabsCount; i++) {
            sb.append("\t");
        }

        // time
        pw.println(sb + "<Time>" + formatTime(loc.getTime()) +"</Time>");

        // location
        pw.println(sb + "<Position>");
        // Coordinates use the precision of CoordFormat.DEGREES, while altitude and distance below
        // use two decimals.
        pw.println(String.format(sb + "\t<LatitudeDegrees>%s</LatitudeDegrees>",
                DisplayFormatter.formatter.format(loc.getLatitude(),
                        CoordFormat.DEGREES.getPrecision())));
        pw.println(String.format(sb + "\t<LongitudeDegrees>%s</LongitudeDegrees>",
                DisplayFormatter.formatter.format(loc.getLongitude(),
                        CoordFormat.DEGREES.getPrecision())));
        pw.println(sb + "</Position>");

        // altitude
        if (loc.hasAltitude()) {
            pw.println(String.format(sb + "<AltitudeMeters>%s</AltitudeMeters>",
                    DisplayFormatter.formatter.format(loc.getAltitude(), 2)));
        }

        // distance
        if (distance >= 0.0d) {
            pw.println(String.format(sb + "<DistanceMeters>%s</DistanceMeters>",
                    DisplayFormatter.formatter.format(distance, 2)));
        }

        // heartrate
        if (loc.hasHeartRate()) {
            pw.println(sb + "<HeartRateBpm>");
            pw.println(String.format(sb + "\t<Value>%s</Value>", loc.getHeartRate()));
            pw.println(sb + "</HeartRateBpm>");
        }

        // cadence
        if (loc.hasCadence()) {
            pw.println(String.format(sb + "<Cadence>%s</Cadence>", loc.getCadence()));
        }
    }

    /**
     * Closing depth differs by mode: the activity Track sits inside a Lap that must also be
     * closed, while the course Track sits directly in the Course after its already closed Lap.
     */
    @Override
    protected void writeEnd() {
        // finish last part of file
        switch (mMode) {
            case ACTIVITY:
                writer().println("\t\t\t</Track>");
                writer().println("\t\t</Lap>");
                break;

            case COURSE:
                writer().println("\t\t</Track>");
                break;
        }

        // write short notes - everything to one string!
        if (mNotes.length() > 0) {
            // Notes follow the Track and precede the closing of the Activity or Course.
            writer().println(String.format("\t\t<Notes>%s</Notes>",
                    XmlHelper.ESCAPER.escape(mNotes.toString())));
        }

        // and finish current mode
        switch (mMode) {
            case ACTIVITY:
                writer().println("\t</Activity>");
                break;

            case COURSE:
                // Buffered course points go after Track and Notes and before the Course closes; in
                // ACTIVITY mode the buffer is never written.
                if (mPointsBuffer.toString().length() > 0) {
                    writer().println(mPointsBuffer);
                }
                writer().println("\t</Course>");
                break;
        }
    }
}
