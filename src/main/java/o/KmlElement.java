package o;

/**
 * Base of parsed KML elements.
 */
public class KmlElement extends KmlObject {

    /**
     * Constructor.
     */
    protected KmlElement(KmlReader parser) {
        // Protected, so only subclasses and classes in this package create elements from a parser.
        super(parser);
    }
}
