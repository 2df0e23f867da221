package o;

/**
 * An object of a KML file: the tag it was read from and its id (the "id" attribute, or one made
 * for it when the file gives none, see {@link #needsGeneratedId()}).
 */
public abstract class KmlObject {

    private final String tagName;
    private String id;
    /** The file gave the object no id. */
    private final boolean noId;

    protected KmlObject(KmlNode node) {
        this(node.getTagName(), node.getElement().attribute("id"));
    }

    protected KmlObject(String tagName, String id) {
        this.tagName = tagName;
        this.id = id;
        this.noId = StringUtils.isEmpty(id);
    }

    public String getTagName() {
        return tagName;
    }

    public String getId() {
        return id;
    }

    /** Sets the id. */
    protected void write(String id) {
        this.id = id;
    }

    /** True when the file gave the object no id: its id is made from its place in the tree. */
    protected boolean needsGeneratedId() {
        return noId;
    }
}
