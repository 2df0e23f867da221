package o;

import kotlin.Unit;

/**
 * Box of a KML ground overlay (its LatLonBox element): its corners as gx:LatLonQuad lists them,
 * counter-clockwise from the south-west one, turned by the box's rotation (degrees,
 * counter-clockwise) about its centre.
 */
public class ConcurrentCache {

    public Location2 firstCorner;
    public Location2 secondCorner;
    public Location2 thirdCorner;
    public Location2 fourthCorner;

    /** Reads the LatLonBox element the reader stands on, up to its end. */
    public static ConcurrentCache parse(Node node) {
        double[] box = new double[5]; // north, south, east, west, rotation
        node.parseChildren("LatLonBox", (n, tag) -> {
            String[] names = {"north", "south", "east", "west", "rotation"};
            for (int i = 0; i < names.length; i++) {
                if (tag.equalsIgnoreCase(names[i])) {
                    box[i] = NumberParser.parseDouble(n.getText());
                }
            }
            return Unit.INSTANCE;
        });
        ConcurrentCache result = new ConcurrentCache();
        double cx = (box[2] + box[3]) / 2, cy = (box[0] + box[1]) / 2;
        double rad = Math.toRadians(box[4]);
        result.firstCorner = corner(box[3], box[1], cx, cy, rad);
        result.secondCorner = corner(box[2], box[1], cx, cy, rad);
        result.thirdCorner = corner(box[2], box[0], cx, cy, rad);
        result.fourthCorner = corner(box[3], box[0], cx, cy, rad);
        return result;
    }

    private static Location2 corner(double lon, double lat, double cx, double cy, double rad) {
        Location2 loc = new Location2();
        loc.setLongitude(cx + (lon - cx) * Math.cos(rad) - (lat - cy) * Math.sin(rad));
        loc.setLatitude(cy + (lon - cx) * Math.sin(rad) + (lat - cy) * Math.cos(rad));
        return loc;
    }
}
