/*
 * Reads a KML LinearRing element into a geometry holding its coordinates and display flags. parse
 * consumes reader events after the opening tag and fills fields from known child elements, matched
 * case-insensitively. It returns at the closing LinearRing tag, and getPointCount reports how many
 * coordinates were read.
 */
package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear ring in Google KML.
 */
public class KmlLinearRing extends KmlGeometry {
    protected boolean extrude;

    protected boolean tessellate;

    protected String altitudeMode;

    protected double altitudeOffset;

    /**
     * parse replaces this list whole when a coordinates element appears. Otherwise it stays empty.
     */
    public List<Location2> coordinates = new ArrayList();

    protected KmlLinearRing(KmlReader kmlParser) {
        super(kmlParser);
    }

    /**
     * Parse input data into object.
     *
     * @param kmlParser Input data
     * @return Parsed ring
     */
    public static KmlLinearRing parse(KmlReader kmlParser) {
        KmlLinearRing linearRing = new KmlLinearRing(kmlParser);

        // Reads until the closing LinearRing tag.
        while (true) {
            // Each pass consumes one event, and only the LinearRing end tag leaves the loop.
            // Unrecognised child elements are passed over.
            int eventType = kmlParser.getReader().next();
            if (eventType == 2) {
                String name = kmlParser.getReader().getName();
                if (name.equalsIgnoreCase("gx:altitudeOffset")) {
                    linearRing.altitudeOffset = NumberParser.INSTANCE.parseDouble(kmlParser.getReader().nextText());
                } else if (name.equalsIgnoreCase("extrude")) {
                    linearRing.extrude = NumberParser.INSTANCE.parseBoolean(kmlParser.getReader().nextText());
                } else if (name.equalsIgnoreCase("tessellate")) {
                    linearRing.tessellate = NumberParser.INSTANCE.parseBoolean(kmlParser.getReader().nextText());
                } else if (name.equalsIgnoreCase("altitudeMode")) {
                    linearRing.altitudeMode = kmlParser.getReader().nextText();
                } else if (name.equalsIgnoreCase("coordinates")) {
                    linearRing.coordinates = app.KmlUtils.parseCoordinates(kmlParser.getReader().nextText());
                }
            } else if (eventType == 3 && kmlParser.getReader().getName().equalsIgnoreCase("LinearRing")) {
                return linearRing;
            }
        }
    }

    @Override
    int getPointCount() {
        // A null list counts as zero points.
        return coordinates == null ? 0 : coordinates.size();
    }
}
