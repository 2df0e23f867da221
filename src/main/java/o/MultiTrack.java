/*
 * Reads a KML gx:MultiTrack element from the pull parser into one object, collecting its altitude
 * mode, interpolate flag and every nested gx:Track. The static parse method is called with the
 * parser positioned inside the element, and the parser is left on the matching end tag or at the
 * end of the document. The point count of the whole element is the sum over its tracks.
 */
package o;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class MultiTrack extends KmlGeometry {

    public MultiTrack(KmlReader parser) {
        super(parser);
    }

    public static MultiTrack parse(KmlReader parser) {
        MultiTrack multiTrack = new MultiTrack(parser);

        // Reads until the closing gx:MultiTrack tag or the end of the document. Names match
        // case-insensitively including the gx prefix, and other tags are skipped.
        for (; ; ) {
            int eventType = parser.getParser().next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getParser().getName();
                if (name.equalsIgnoreCase("altitudeMode")) {
                    multiTrack.altitudeMode = parser.getParser().nextText();
                } else if (name.equalsIgnoreCase("gx:interpolate")) {
                    // The text of the element is turned into a boolean by NumberParser rather than
                    // Boolean.parseBoolean.
                    multiTrack.interpolate = NumberParser.INSTANCE.parseBoolean(parser.getParser().nextText());
                } else if (name.equalsIgnoreCase("gx:Track")) {
                    // Each gx:Track is read by KmlTrack.parse on the same parser and appended in
                    // document order.
                    multiTrack.tracks.add(KmlTrack.parse(parser));
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                // End tags of nested elements are passed over, so only the closing gx:MultiTrack
                // stops the loop.
                if (parser.getParser().getName().equalsIgnoreCase("gx:MultiTrack")) {
                    break;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }

        return multiTrack;
    }

    protected boolean interpolate;
    protected String altitudeMode;
    public ArrayList<KmlTrack> tracks = new ArrayList<>();

    @Override
    public int getPointsCount() {
        // With no tracks the count stays 0.
        int c = 0;
        for (KmlTrack track : tracks) {
            c += track.getPointsCount();
        }
        return c;
    }
}
