package o;

/**
 * The root of a file's feature tree (its document): the group a single feature is wrapped in,
 * so that the tree always starts at a group (see {@link PackageMatcher}).
 */
public class TimeZoneTransform extends GroupTransform {

    public TimeZoneTransform(String tagName, String id, Transformer parent) {
        super(tagName, id, parent);
    }
}
