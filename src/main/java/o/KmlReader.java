package o;

/**
 * The KML parser as a feature reads its elements from it: the XML reader ({@link #getNode()})
 * standing on the element being read.
 */
public class KmlReader extends KmlNode {

    public KmlReader(Node node) {
        super(node);
    }

    public Node getNode() {
        return node;
    }
}
