/*
 * Parses a KML GroundOverlay element from a token stream and exposes its four corners. parse()
 * offers each start tag to the inherited read() first and handles altitude, altitudeMode,
 * LatLonBox and gx:LatLonQuad only when read() does not consume them, stopping at the closing
 * GroundOverlay tag. Corners come from the parsed LatLonBox when present, otherwise from the quad
 * array.
 */
package o;

import java.util.List;
import app.Logger4;

public class StringTransform extends KmlFeature {

    /**
     * Set only by a LatLonBox tag; when present, it takes precedence over quad in every corner
     * getter.
     */
    private ConcurrentCache latLonBox;
    // four corners stored as pairs of values read from "gx:LatLonQuad"
    private float[] quad;

    private double altitude;
    private String altitudeMode;
    private float lowerBound = Float.NEGATIVE_INFINITY;

    public StringTransform(KmlReader xpp, Transformer profile) {
        super(xpp, profile);
    }

    public static StringTransform parse(KmlReader xpp, Transformer profile) {
        StringTransform mapResource = new StringTransform(xpp, profile);

        // The loop has no end-of-input check, so it ends only when an end event (type 3) named
        // GroundOverlay arrives.
        while (true) {
            int xmlEventType = xpp.getNode().nextToken();
            if (xmlEventType == 2) {
                String eName = xpp.getNode().getName();
                if (!mapResource.read(eName, xpp)) {

                    if (eName.equalsIgnoreCase("altitude")) {
                        mapResource.altitude = NumberParser.parseDouble(xpp.getNode().nextText());

                    } else if (eName.equalsIgnoreCase("altitudeMode")) {
                        mapResource.altitudeMode = xpp.getNode().nextText();

                    } else if (eName.equalsIgnoreCase("LatLonBox")) {
                        mapResource.latLonBox = ConcurrentCache.parse(xpp.getNode());

                    } else if (eName.equalsIgnoreCase("gx:LatLonQuad")) {
                        parseLatLonQuad(xpp.getNode(), mapResource);

                    }
                }

            } else if ((xmlEventType == 3) &&
                    (xpp.getNode().getName().equalsIgnoreCase("GroundOverlay"))) {
                break;
            }
        }
        return mapResource;
    }

    /**
     * Reads nested tokens until the closing gx:LatLonQuad tag. Any exception, such as a tuple
     * without a comma, is logged and swallowed, so parse() carries on with whatever quad holds at
     * that point.
     */
    private static void parseLatLonQuad(Node node, StringTransform mapResource) {
        try {
            // read nested nodes inside gx:LatLonQuad feature
            while (true) {
                int eventType = node.nextToken();
                if (eventType == 2) {
                    if (node.getName().equalsIgnoreCase("coordinates")) {
                        // get coordinates values
                        List<String> coords = StringUtils.split(node.nextText().trim(), " ");
                        // Only the first four space-separated tuples are used; fewer than four
                        // leaves quad untouched.
                        if (coords.size() >= 4) {
                            mapResource.quad = new float[8];
                            List<String> cCoords;
                            for (int i = 0; i < 4; i++) {
                                cCoords = StringUtils.split(coords.get(i), ",");
                                // Slot i << 1 is 2*i, so each tuple's first value goes to an even
                                // slot and its second to the next odd slot. For example, "10,50
                                // 11,50 11,51 10,51" gives {10,50,11,50,11,51,10,51}.
                                mapResource.quad[i << 1] = NumberParser.parseFloat(cCoords.get(0));
                                mapResource.quad[(i << 1) + 1] = NumberParser.parseFloat(cCoords.get(1));
                            }
                        }
                    }
                } else if ((eventType == 3) &&
                        (node.getName().equalsIgnoreCase("gx:LatLonQuad"))) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger4.e(e, "KmlGroundOverlay", "GxLatLonQuad(" + node + ")");
        }
    }

    public boolean isValid() {
        // Requires either the inherited cache or a non-zero value, and then at least one of the
        // two bound sources.
        if ((cache == null) && (value == 0))
            return false;

        if ((latLonBox != null) || (quad != null))
            return true;
        else
            return false;
    }

    public Location2 getFourthCorner() {
        if (latLonBox != null) {
            return latLonBox.fourthCorner;
        }
        if (quad != null) {
            Location2 locStart = new Location2();
            // The fourth tuple sits in slots 6 and 7; the odd slot is read as latitude and the
            // even one as longitude.
            locStart.setLatitude(quad[7]);
            locStart.setLongitude(quad[6]);
            return locStart;
        }
        return null;
    }

    public Location2 getThirdCorner() {
        if (latLonBox != null) {
            return latLonBox.thirdCorner;
        }
        if (quad != null) {
            Location2 locStart = new Location2();
            // The third tuple occupies slots 4 and 5.
            locStart.setLatitude(quad[5]);
            locStart.setLongitude(quad[4]);
            return locStart;
        }
        return null;
    }

    public Location2 getFirstCorner() {
        if (latLonBox != null) {
            return latLonBox.firstCorner;
        }
        if (quad != null) {
            Location2 locStart = new Location2();
            // The first tuple occupies slots 0 and 1.
            locStart.setLatitude(quad[1]);
            locStart.setLongitude(quad[0]);
            return locStart;
        }
        return null;
    }

    public Location2 getSecondCorner() {
        if (latLonBox != null) {
            return latLonBox.secondCorner;
        }
        if (quad != null) {
            Location2 locStart = new Location2();
            // The second tuple occupies slots 2 and 3.
            locStart.setLatitude(quad[3]);
            locStart.setLongitude(quad[2]);
            return locStart;
        }
        return null;
    }
}
