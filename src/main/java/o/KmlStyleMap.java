package o;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Kml style map.
 */
public class KmlStyleMap extends KmlStyleSelector {

    /**
     * Role of a pair, taken from its Key text. Only "highlight" in any case gives HIGHLIGHT; any
     * other text gives NORMAL.
     */
    public static enum StyleKind {
        NORMAL, HIGHLIGHT,
    }

    public static class Pair {
        /** Kind of style reference. */
        public StyleKind kind;

        /** A URL that references an internal <Style> or <StyleMap> element. */
        public String styleUrl;

        /** Raw style. */
        public KmlStyle style;
    }

    // list of available styles
    public ArrayList<Pair> pairs = new ArrayList<Pair>();

    /**
     * Default constructor.
     */
    public KmlStyleMap(KmlReader parser) {
        super(parser);
    }

    /**
     * Create StyleMap structure from specified parser.
     *
     * @param parser main parser
     * @return root structure
     */
    public static KmlStyleMap create(KmlReader parser) {
        KmlStyleMap result = new KmlStyleMap(parser);

        // help variable - pair
        Pair pair = null;

        // parse raw data
        while (true) {
            int event = parser.getParser().next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getParser().getName();
                name = parser.getParser().getName();
                // analyze element type
                if (name.equalsIgnoreCase("Pair")) {
                    // Key, StyleUrl and Style fill the pair opened by the latest Pair start tag.
                    // That pair is stored only when its Pair end tag is read.
                    pair = new Pair();

                } else if (name.equalsIgnoreCase("Key")) {
                    String styleType = parser.getParser().nextText();
                    if (styleType.equalsIgnoreCase("highlight")) {
                        pair.kind = StyleKind.HIGHLIGHT;
                    } else {
                        pair.kind = StyleKind.NORMAL;
                    }

                } else if (name.equalsIgnoreCase("StyleUrl")) {
                    // drop the leading character of the reference (like '#')
                    String style = parser.getParser().nextText();
                    // For example, "#sn_pin" becomes "sn_pin".
                    pair.styleUrl = style.length() > 0 ? style.substring(1) : style;

                } else if (name.equalsIgnoreCase("Style")) {
                    pair.style = KmlStyle.create(parser);
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getParser().getName();
                // check end element
                if (name.equalsIgnoreCase("Pair")) {
                    result.pairs.add(pair);

                } else if (name.equalsIgnoreCase("StyleMap")) {
                    break;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }

        // return parsed style
        return result;
    }
}
