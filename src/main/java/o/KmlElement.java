package o;

/**
 * Base of parsed KML elements.
 */
public class KmlElement extends KmlNode {

    /**
     * Constructor.
     */
    protected KmlElement(KmlParser parser) {
        // Protected, so only subclasses and classes in this package create elements from a parser.
        super(parser);
    }
}
