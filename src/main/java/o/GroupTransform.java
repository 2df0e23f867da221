package o;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature of a KML file that holds others (a folder or a document): its children in the order
 * of the file.
 */
public class GroupTransform extends Transformer {

    private final List<Transformer> children = new ArrayList<>();

    public GroupTransform(String tagName, String id, Transformer parent) {
        super(tagName, id, parent);
    }

    /** The features in this group; the list itself, so they are added to it. */
    public List<Transformer> getChildren() {
        return children;
    }
}
