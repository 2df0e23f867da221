package o;

import org.xmlpull.v1.XmlPullParser;

public class ResolveAllParser extends ElementParser {

    private Transform transform;

    /**
     * Private; instances come only from parse, which consumes the element fully.
     */
    private ResolveAllParser(ParserContext parser, ElementParser parent) {
        super(parser, parent);
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * Create new instance of ResolveAllParser from given parser.
     * ResolveAllParser has to be parsed at the time it is created.
     **/
    protected static ResolveAllParser parse(ParserContext parser, ElementParser parent) {
        // create instance
        ResolveAllParser instance = new ResolveAllParser(parser, parent);

        // Returns at a closing Placemark tag, matched case-insensitively, or at the end of the
        // document; other end tags are skipped.
        while (true) {
            int eventType = parser.getParser().next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String elemName = parser.getParser().getName();
                    // Common elements are handled first. Only unhandled names are tried as
                    // transforms, and a later transform replaces an earlier one.
                    if (!instance.parseCommonElement(elemName, parser)) {
                        // try to save element as "Transform" object
                        if (Transforms.isTransform(elemName)) {
                            instance.transform = Transforms.parse(elemName, parser);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getParser().getName().equalsIgnoreCase(
                            "Placemark")) {
                        return instance;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    return instance;
            }
        }
    }
}
