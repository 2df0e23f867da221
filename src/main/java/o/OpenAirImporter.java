/*
 * Reads OpenAir text files into OverlayGroup objects. importFile builds airspace segments from
 * coded lines, and importWaypoints builds one layer of point elements from comma-separated lines.
 * Both use parsePoint, which turns a degrees:minutes:seconds latitude/longitude pair into a
 * TrackPoint through parseCoordinate. importFile works as a line-driven state machine: an AC line
 * opens a new current AirspaceSegment, every later line edits it until the next AC, and V lines
 * set the direction and centre that the following DA, DB and DC lines use. An exception in either
 * import is logged, reported to the user and turned into a null result, and the streams are closed
 * in finally blocks.
 */
package o;

import android.graphics.Color;

import com.dradenia.locus.core.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.Logger4;

/**
 * Class for importing map content in OpenAir format to application.
 */
public class OpenAirImporter {

    // LOG TAG
    private static final String TAG = "DataImportOpenAir";

    /**
     * Import file in OpenAir data format to {@link OverlayGroup} object.
     *
     * @param tempF temporary file where is stored all data
     * @return {@link OverlayGroup} object or null if failed
     */
    public static OverlayGroup importFile(File tempF) {

        // Both are declared outside the try so that the finally block can close whichever of them
        // was opened.
        BufferedReader bufReader = null;
        FileInputStream fis = null;
        try {
            // check importFile
            if (!tempF.exists() || tempF.length() == 0) {
                // A missing or empty file is logged and returns null without a user message.
                Logger4.e(null, TAG, "importOpenAir(" + tempF + "), invalid file parameter");
                return null;
            } else {
                fis = new FileInputStream(tempF);
            }

            // buffered reader
            bufReader = new BufferedReader(new InputStreamReader(fis));
            String line;

            // read data
            int lineCount = 0;
            // Reset to 90 on every AC line and set to -90 only by "V D=-". Later arc and segment
            // calls receive it as a boolean that is true unless D=- was seen.
            double armDirAngle = 90f;

            // The centre set by "V X=". It is not reset on AC, so a DA, DB or DC with no X= in its
            // own segment uses the centre left over from an earlier segment, or null if none was
            // set.
            TrackPoint tpLast = null;
            TrackPoint tpTmp;
            List<String> tmpSA;
            List<AirspaceSegment> uasSegments = new ArrayList<AirspaceSegment>();
            // The segment that later lines modify. It stays null until an AC line with a class
            // code accepted by fromCode.
            AirspaceSegment tmpUnitAS = null;

            // read all lines
            while ((line = bufReader.readLine()) != null) {

                // trim
                line = line.trim();
                // Counted before comments are skipped, so the number in error messages is the
                // 1-based line number in the file.
                lineCount++;

                // skip comments
                if (line.startsWith("*")) {
                    continue;
                }

                // get line code
                tmpSA = StringSplitter.split(line, " ");
                // A blank line, or one the splitter rejects, is skipped silently.
                if (tmpSA == null || tmpSA.size() == 0) {
                    continue;
                }
                String code = tmpSA.get(0);

                // add segment
                if (code.equals("AC")) {
                    // An AC line with no class field throws here, and the whole import fails with
                    // null.
                    String className = tmpSA.get(1);
                    // If fromCode rejects the class, tmpUnitAS becomes null, so lines up to the
                    // next AC are logged and ignored rather than attached to the previous segment.
                    tmpUnitAS = AirspaceSegment.fromCode(className);
                    if (tmpUnitAS != null) {
                        uasSegments.add(tmpUnitAS);
                    }
                    armDirAngle = 90f;
                }

                // check current airspace segment
                if (tmpUnitAS == null) {
                    // This also logs the rejected AC line itself. A valid AC line passes this
                    // check and matches none of the branches below.
                    String msg = "importOpenAir(), unable to handle line:" + lineCount + " - '" + line + "'";
                    Logger4.e(null, TAG, msg);
                    continue;
                }

                // handle new class code
                if (code.equals("AN")) {
                    // substring(3) assumes a two-letter code and one separator, so "AN Area 1"
                    // gives "Area 1".
                    tmpUnitAS.setName(line.substring(3));
                } else if (code.equals("AH")) {
                    tmpUnitAS.setCeiling(line.substring(3));
                } else if (code.equals("AL")) {
                    tmpUnitAS.setFloor(line.substring(3));
                } else if (code.equals("AT")) {
                    tpTmp = parsePoint(line.substring(3));
                    tmpUnitAS.setLabelPosition(tpTmp);

                } else if (code.equals("V")) {
                    // Only the second space-separated token is tested for its option prefix. The
                    // values for X= and W= are then read from the whole line.
                    String options = tmpSA.get(1).trim();
                    if (options.startsWith("D=")) {
                        armDirAngle = (options.equals("D=-")) ? -90f : 90f;

                    } else if (options.startsWith("T=")) {
                        // not implemented

                    } else if (options.startsWith("X=")) {
                        // Taken from the raw line rather than the split tokens, because the
                        // coordinate pair contains spaces. For "V X=50:30:00 N 014:15:00 E"
                        // everything after "X=" reaches parsePoint.
                        options = line.substring(line.indexOf("X=") + 2);
                        tpLast = parsePoint(options);

                    } else if (options.startsWith("W=")) {
                        int indexW = line.indexOf("W=") + 2;
                        // The value is multiplied by 1852, so "V W=2.5" stores a radius of 4630.
                        tmpUnitAS.setRadius(IntParser.INSTANCE.parseFloat(line.substring(indexW)) * 1852.0F);
                    }

                } else if (code.equals("DA")) {
                    // Expects "angle,r1,r2". Fewer comma fields throw and abort the import.
                    tmpSA = StringSplitter.split(line.substring(3), ",");
                    float clockwiseAngle = IntParser.INSTANCE.parseFloat(tmpSA.get(0));
                    float r1 = IntParser.INSTANCE.parseFloat(tmpSA.get(1));
                    float r2 = IntParser.INSTANCE.parseFloat(tmpSA.get(2));
                    // The arc is built around the centre from the last X= line, with the direction
                    // flag taken from armDirAngle.
                    tmpUnitAS.addArc(tpLast, clockwiseAngle, r1, r2, (armDirAngle == 90f));

                } else if (code.equals("DB")) {
                    tmpSA = StringSplitter.split(line.substring(3), ",");
                    TrackPoint tp1 = parsePoint(tmpSA.get(0));
                    TrackPoint tp2 = parsePoint(tmpSA.get(1));
                    // Both endpoints are parsed separately. parsePoint returns null for text that
                    // does not match its pattern, and that null is passed on unchanged.
                    tmpUnitAS.addSegment(tpLast, tp1, tp2, (armDirAngle == 90f));

                } else if (code.equals("DC")) {
                    // Read from the space-split tokens. Like W=, the value is multiplied by 1852,
                    // so "DC 3" gives a circle of radius 5556 around tpLast.
                    double radius = IntParser.INSTANCE.parseFloat(tmpSA.get(1));
                    tmpUnitAS.addCircle(tpLast, radius * 1852.0);

                } else if (code.equals("DP")) {
                    tpTmp = parsePoint(line.substring(3));
                    // Each DP line adds one vertex in file order.
                    tmpUnitAS.addPolygonPoint(tpTmp);

                } else if (code.equals("DY")) {
                    // A single DY line may carry several comma-separated points, and each one is
                    // parsed and added in turn.
                    String[] parts = line.substring(3).split(",");
                    for (String part : parts) {
                        tpTmp = parsePoint(part);
                        tmpUnitAS.addPoint(tpTmp);
                    }

                } else if (code.equals("SP")) {
                    // Expects five integers: the first two go to setSector and the last three form
                    // an RGB colour.
                    tmpSA = StringSplitter.split(line.substring(3), ",");
                    tmpUnitAS.setSector(
                            IntParser.INSTANCE.parseInt(tmpSA.get(0)),
                            IntParser.INSTANCE.parseInt(tmpSA.get(1)),
                            Color.
                                    rgb(
                                            IntParser.INSTANCE.parseInt(tmpSA.get(2)),
                                            IntParser.INSTANCE.parseInt(tmpSA.get(3)),
                                            IntParser.INSTANCE.parseInt(tmpSA.get(4))

                                    )
                    );

                } else if (code.equals("SB")) {
                    tmpSA = StringSplitter.split(line.substring(3), ",");
                    int red = IntParser.INSTANCE.parseInt(tmpSA.get(0));
                    int green = IntParser.INSTANCE.parseInt(tmpSA.get(1));
                    int blue = IntParser.INSTANCE.parseInt(tmpSA.get(2));
                    // The triple -1,-1,-1 is stored as colour 0, which as an Android colour int
                    // has zero alpha. Any other triple is passed to Color.rgb.
                    if ((red == -1) && (green == -1) && (blue == -1)) {
                        tmpUnitAS.setBorderColor(0);
                    } else {
                        tmpUnitAS.setBorderColor(Color.rgb(red, green, blue));
                    }
                }
            }

            // sort segments
            Collections.sort(uasSegments, new Comparator() {
                // Orders segments by the ordinal of getOrder(). Collections.sort is stable, so
                // segments with equal order keep their file order.
                public int compare(java.lang.Object obj1, java.lang.Object obj2) {
                    AirspaceSegment seg1 = (AirspaceSegment) obj1;
                    AirspaceSegment seg2 = (AirspaceSegment) obj2;
                    return seg1.getOrder().ordinal() - seg2.getOrder().ordinal();
                }
            });

            // prepare final list
            List<IndexedSegment> reti = new ArrayList<IndexedSegment>();

            // create final elements
            for (int i = uasSegments.size() - 1; i >= 0; i--) {
                // Walks the sorted list from the end, so segments with the highest order ordinal
                // are added to reti first. The index i is the position after sorting.
                AirspaceSegment uoa = uasSegments.get(i);
                if (uoa.isValid()) {
                    uoa.finish();
                    // finish() runs only on segments that pass isValid(). Invalid ones are logged
                    // by index and left out, so indices can have gaps.
                    reti.add(new IndexedSegment(i, uoa));
                } else {
                    Logger4.e(null, TAG, "importOpenAir(), invalid segment:" + i);
                }

            }

            // create group
            OverlayGroup og = new OverlayGroup();
            // The capacity is 24.
            og.setCapacity(4 + 2 * 10);
            for (int i = 0, m = reti.size(); i < m; i++) {
                IndexedSegment is = reti.get(i);
                // An entry goes into the group only for segments that survived validation.
                og.put("segment_" + is.getKey(), is);
            }
            return og;

        } catch (java.lang.Exception e) {
            // A parse or index error in any line lands here, so a single malformed line discards
            // the whole file. Execution then falls through to return null.
            Logger4.e(e, TAG, "importFile()");
            UserMessage.INSTANCE.show(
                    ResourceHelper.getString(
                            R.string.problem_with_file_X,
                            tempF.getAbsolutePath()
                    ), UserMessage.Length.LONG);
        } finally {
            // Both streams are closed in turn, even though the reader wraps fis.
            if (fis != null) {
                CloseQuietly.close(fis);
            }
            if (bufReader != null) {
                CloseQuietly.close(bufReader);
            }
        }
        return null;
    }

    /**
     * Import waypoints.
     *
     * @param tempF temporary file where is stored all data
     * @return {@link OverlayGroup} object or null if failed
     */
    public static OverlayGroup importWaypoints(File tempF) {

        // The style and layer are created before the file is checked, and every waypoint is added
        // to this one layer.
        GeoDataStyle polylineStyle = GeoDataStyleFactory.ICON_FACTORY.createIcon(
                AttributeUtil.loadIcon("openair_airport.png"), false);
        polylineStyle.setWidth(2);
        MapLayer mapLayer = new MapLayer(polylineStyle);

        BufferedReader bufReader = null;
        FileInputStream fis = null;
        try {
            // check file
            if (!tempF.exists() || tempF.length() == 0) {
                // Unlike importFile, a missing or empty file returns null without logging.
                return null;
            } else {
                fis = new FileInputStream(tempF);
            }

            // read data
            bufReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bufReader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("*")) {
                    continue;
                }
                List<String> tmp = StringSplitter.split(line, ",");
                // Lines with fewer than five comma fields are skipped. Field 0 is never read.
                if (tmp.size() < 5)
                    continue;

                // create point
                TrackPoint tp = parsePoint(tmp.get(1) + " " + tmp.get(2));
                // Fields 1 and 2 are joined with a space because the pattern needs whitespace
                // between latitude and longitude, so "50:30:36N" and "014:15:00E" become
                // "50:30:36N 014:15:00E".
                if (GeoMath.isValid(tp)) {

                    // create element
                    Track e = ElementFactory.INSTANCE.create((byte) 48, "", tp);

                    // add altitude if exists
                    if (tmp.get(3).length() > 1) {
                        // The last character of the altitude field is dropped, so "350M" gives
                        // 350. A field of one character or less leaves the altitude unset.
                        String sAlt = tmp.get(3).substring(0, tmp.get(3).length() - 1);
                        tp.setAltitude(IntParser.INSTANCE.parseDouble(sAlt));
                    }

                    // name & remarks
                    StringBuilder sb = new StringBuilder();
                    // For "X,lat,lon,350M,A,Home,r1" the name is "Home" and the remarks become
                    // "Home, A, r1". With exactly five fields the remarks string is empty.
                    if (tmp.size() > 5) {
                        e.setName(tmp.get(5));
                        sb.append(tmp.get(5));
                        sb.append(", ");
                        sb.append(tmp.get(4));
                    }
                    for (int i = 6, m = tmp.size(); i < m; i++) {
                        sb.append(", ");
                        sb.append(tmp.get(i));
                    }
                    // Property 30 receives the remarks, even when they are empty.
                    e.setProperty(30, sb.toString());

                    // add element to layer
                    mapLayer.add(e);
                }
            }

        } catch (java.lang.Exception e) {
            Logger4.e(e, TAG, "importOpenAirWpts()");
            UserMessage.INSTANCE.show(
                    ResourceHelper.getString(
                            R.string.problem_with_file_X,
                            tempF.getAbsolutePath()
                    ), UserMessage.Length.LONG);
            // Returns null on failure, as opposed to the possibly empty group returned on success.
            return null;
        } finally {
            if (fis != null) {
                CloseQuietly.close(fis);
            }
            if (bufReader != null) {
                CloseQuietly.close(bufReader);
            }
        }

        // create group
        OverlayGroup group = new OverlayGroup();
        // The capacity is 24.
        group.setCapacity(4 + 2 * 10);

        // do not add empty layer
        if (mapLayer.size() > 0) {
            // An input with no valid waypoints still returns a group, just without the "wpts"
            // entry.
            group.put("wpts", mapLayer);
        }

        return group;
    }

    // FILE PARSER

    /**
     * Get coordinate point based on "latitude longitude" string in format:
     * "[degrees]:[minutes]:[seconds] N   [degrees]:[minutes]:[seconds] E"
     *
     * @param line "latitude longitude" string
     * @return generated {@link TrackPoint}
     */
    public static TrackPoint parsePoint(String line) {

        TrackPoint point;
        // Upper-casing lets lower-case hemisphere letters such as "n" or "e" match the comparisons
        // below.
        line = line.toUpperCase().trim();
        // Latitude has 1 to 2 degree digits and longitude 1 to 3, both with two-digit minutes and
        // seconds and an optional fractional part. Each is followed by one non-digit hemisphere
        // character. find() lets the pair sit inside longer text.
        String pattern =
                "(\\d{1,2}:\\d{2}:\\d{2}\\.?\\d*)\\s*(\\D)\\s+(\\d{1,3}:\\d{2}:\\d{2}\\.?\\d*)\\s*(\\D)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(line);

        if (m.find()) {
            MatchResult mres = m.toMatchResult();

            point = new TrackPoint();
            // Any hemisphere character other than N makes the latitude negative, and any other
            // than E makes the longitude negative. "50:30:36 N 014:15:00 W" gives 50.51 and
            // -14.25.
            point.setLatitude(parseCoordinate(mres.group(1))
                    * (mres.group(2).equals("N") ? 1 : -1));
            point.setLongitude(parseCoordinate(mres.group(3))
                    * (mres.group(4).equals("E") ? 1 : -1));
        } else {
            // Text without a matching pair yields null rather than an exception.
            return null;
        }
        return point;
    }

    /**
     * Parse coordinate.
     *
     * @param coordString string
     * @return coordinate as double
     */
    private static double parseCoordinate(String coordString) {
        // Null or empty input gives 0.
        if ((coordString == null) || (coordString.length() == 0)) {
            return 0D;
        }
        List<String> values = StringSplitter.split(coordString, ":");
        // Degrees plus minutes/60 plus seconds/3600, so "50:30:36" gives 50 + 0.5 + 0.01 = 50.51.
        // Fewer than three colon parts throw.
        double retVal = IntParser.INSTANCE.parseDouble(values.get(0))
                + IntParser.INSTANCE.parseDouble(values.get(1)) / 60
                + IntParser.INSTANCE.parseDouble(values.get(2)) / 3600;
        return retVal;
    }
}
