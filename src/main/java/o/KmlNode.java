package o;

/**
 * An element of a KML file as its parser stands on it: the tag it opens ({@link #getTagName()})
 * and the XML reader placed on it ({@link #getElement()}), from which a feature reads its
 * attributes, its text and its child elements.
 */
public class KmlNode {

    protected final Node node;

    public KmlNode(Node node) {
        this.node = node;
    }

    /** Name of the tag the reader stands on. */
    public String getTagName() {
        return node.getName();
    }

    /** The XML reader, standing on this element. */
    public Node getElement() {
        return node;
    }
}
