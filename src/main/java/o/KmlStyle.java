package o;

import org.xmlpull.v1.XmlPullParser;
import app.Logger4;

/**
 * Kml style.
 */
public class KmlStyle extends KmlStyleSelector {

    /**
     * The IconStyle specifies how icons for point Placemarks are drawn.
     */
    public KmlIconStyle iconStyle;

    /**
     * Specifies how the name of a Feature is drawn in the 3D viewer.
     */
    public KmlLabelStyle labelStyle;

    /**
     * Specifies the drawing style (color, color mode, and line width) for all line
     * geometry. Line geometry includes the outlines of outlined polygons and the
     * extruded "tether" of Placemarks (if extrusion is enabled).
     */
    public KmlLineStyle lineStyle;

    /**
     * Specifies the drawing style for all polygons, including polygon extrusions
     * (which look like the walls of buildings in Google Earth) and line extrusions
     * (which look like fences).
     */
    public KmlPolyStyle polyStyle;

    /**
     * Default constructor.
     *
     * @param parser parser to start with
     */
    public KmlStyle(KmlReader parser) {
        super(parser);
    }

    /**
     * Debug text of this object.
     *
     * @return text of this object
     */
    @Override
    public String toString() {
        // create simple text
        return "KmlStyle[id:" + getId() + "]";
    }

    /**
     * Merge icon style of KML style into a copy of the base style.
     *
     * @param base     base style (like default style)
     * @param kmlStyle input KML style
     * @return merged style, or base style if merging failed
     */
    public static GeoDataStyle mergeStyles(GeoDataStyle base, KmlStyle kmlStyle) {
        // Works on a copy so the base style is never changed. Any exception is logged and the
        // untouched base is returned instead of a partly merged copy.
        try {
            // do copy
            GeoDataStyle result = (GeoDataStyle) base.getCopy();

            // helper over icon style of the result
            IconStyleBuilder baseBuilder = new IconStyleBuilder(result);

            // check KmlStyle
            if (kmlStyle == null) {
                // Even without a KML style the caller gets a fresh copy, never the base object
                // itself.
                return result;
            }

            // check icon type
            if (kmlStyle.iconStyle != null) {
                // read color from new style
                int newIconColor = kmlStyle.iconStyle.getColor();

                // With no icon style in the copy yet, every KML icon value is taken as it is,
                // defaults included.
                if (baseBuilder.getIconStyle() == null) {
                    // nothing here yet, only rewrite
                    result.setIconStyle(kmlStyle.iconStyle.iconUrl, newIconColor,
                            kmlStyle.iconStyle.heading, kmlStyle.iconStyle.scale);
                    result.setIconHotSpot(kmlStyle.iconStyle.hotSpot);
                } else {
                    // check icon
                    if (StringUtils.hasText(kmlStyle.iconStyle.iconUrl)) {
                        // When the base already has an icon, a KML value overrides it only if it
                        // differs from its default: a non-empty URL, a color other than -1, a
                        // heading other than 0 or a scale other than 1. So a KML heading of 0
                        // cannot reset a base heading of 90.
                        result.getIconStyle().setUrl(kmlStyle.iconStyle.iconUrl);
                    }

                    // check color
                    if (newIconColor != -1) {
                        baseBuilder.getIconStyle().setColor(newIconColor);
                    }
                    // check heading
                    if (kmlStyle.iconStyle.heading != 0.0f) {
                        baseBuilder.getIconStyle().setHeading(kmlStyle.iconStyle.heading);
                    }
                    // check scale
                    if (kmlStyle.iconStyle.scale != 1.0f) {
                        baseBuilder.getIconStyle().setScale(kmlStyle.iconStyle.scale);
                    }
                }
            }

            // return merged style
            return result;

        } catch (Exception e) {
            Logger4.e(e, "KmlStyle", "mergeStyles(" + base + ", " + kmlStyle + ")");
        }
        return base;
    }

    /**
     * Create Style structure from specified parser.
     *
     * @param parser main parser
     * @return root structure
     */
    public static KmlStyle create(KmlReader parser) {
        KmlStyle style = new KmlStyle(parser);

        // parse raw data
        while (true) {
            // Reads until the closing Style tag, matched case-insensitively, or the end of the
            // document. Unknown child elements are ignored, and a repeated child style replaces
            // the earlier one.
            int event = parser.getParser().next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getParser().getName();
                // analyze element type
                if (name.equalsIgnoreCase("IconStyle")) {
                    style.iconStyle = KmlIconStyle.create(parser);
                } else if (name.equalsIgnoreCase("LabelStyle")) {
                    style.labelStyle = KmlLabelStyle.create(parser);
                } else if (name.equalsIgnoreCase("LineStyle")) {
                    style.lineStyle = KmlLineStyle.create(parser);
                } else if (name.equalsIgnoreCase("PolyStyle")) {
                    style.polyStyle = KmlPolyStyle.create(parser);
                }

            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getParser().getName();
                // check end element
                if (name.equalsIgnoreCase("Style")) {
                    break;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }

        // return parsed style
        return style;
    }
}
