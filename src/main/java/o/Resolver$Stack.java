package o;

import kotlin.Unit;

/**
 * Region of a KML feature (its Region element): its box, x and y its west and north edge, x2 and
 * y2 its east and south edge (degrees), and its level of detail: the feature shows while the box
 * measures from minLodPixels to maxLodPixels px on the screen (-1: no upper limit), fading in over
 * minFadeExtent px above the lower limit and out over maxFadeExtent px below the upper one.
 */
public class Resolver$Stack {

    private double x, y, x2, y2;
    private int minLodPixels, maxLodPixels = -1, minFadeExtent, maxFadeExtent;

    /** Reads the Region element the reader stands on, up to its end. */
    public static Resolver$Stack parse(Node node) {
        Resolver$Stack region = new Resolver$Stack();
        node.parseChildren("Region", (n, tag) -> {
            if (tag.equalsIgnoreCase("west")) {
                region.x = NumberParser.parseDouble(n.getText());
            } else if (tag.equalsIgnoreCase("north")) {
                region.y = NumberParser.parseDouble(n.getText());
            } else if (tag.equalsIgnoreCase("east")) {
                region.x2 = NumberParser.parseDouble(n.getText());
            } else if (tag.equalsIgnoreCase("south")) {
                region.y2 = NumberParser.parseDouble(n.getText());
            } else if (tag.equalsIgnoreCase("minLodPixels")) {
                region.minLodPixels = NumberParser.parseInt(n.getText());
            } else if (tag.equalsIgnoreCase("maxLodPixels")) {
                region.maxLodPixels = NumberParser.parseInt(n.getText());
            } else if (tag.equalsIgnoreCase("minFadeExtent")) {
                region.minFadeExtent = NumberParser.parseInt(n.getText());
            } else if (tag.equalsIgnoreCase("maxFadeExtent")) {
                region.maxFadeExtent = NumberParser.parseInt(n.getText());
            }
            return Unit.INSTANCE;
        });
        return region;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    /** Opacity (0 to 1) of the feature while its box measures {@code pixels} px on the screen. */
    public float scale(int pixels) {
        if (pixels < minLodPixels || (maxLodPixels >= 0 && pixels > maxLodPixels)) {
            return 0f;
        }
        if (minFadeExtent > 0 && pixels < minLodPixels + minFadeExtent) {
            return (float) (pixels - minLodPixels) / minFadeExtent;
        }
        if (maxLodPixels >= 0 && maxFadeExtent > 0 && pixels > maxLodPixels - maxFadeExtent) {
            return (float) (maxLodPixels - pixels) / maxFadeExtent;
        }
        return 1f;
    }
}
