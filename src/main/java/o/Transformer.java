/*
 * Base for KML features that keeps a feature's name, description, style URL, region, time stamp,
 * extended data and custom attributes, and a link to its parent feature. Either constructor may
 * generate an id from the tag name and the parent, which ties each id to its place in the tree.
 * parseField fills the fields one child tag at a time during parsing, and writeTo later copies the
 * description and extended data into a record. Getters for name and time stamp fall back to the
 * parent or to zero when the value is missing.
 */
package o;

import java.util.ArrayList;

public abstract class Transformer extends KmlObject {
    private final Transformer parent;
    public String styleUrl;
    ArrayList<CustomAttribute> attributeTypes;
    private String description = "";
    private ExtendedData extendedData;
    private MapObject mapObject;
    private String name;
    private Resolver$Stack region;
    private Resolver$Stack$Sequence timeSpan;

    protected Transformer(KmlNode feature, Transformer transformer) {
        super(feature);
        this.parent = transformer;
        this.attributeTypes = new ArrayList<>();
        // The generated id goes through write after the parent is stored, because buildId reads
        // the parent's id and child count.
        if (needsGeneratedId()) {
            write(buildId(feature.getTagName(), transformer));
        }
    }

    protected Transformer(String tagName, String id, Transformer transformer) {
        super(tagName, id);
        this.parent = transformer;
        this.attributeTypes = new ArrayList<>();
        if (needsGeneratedId()) {
            write(buildId(tagName, transformer));
        }
    }

    // Derives an id from the tag name, the parent's id and the position among the parent's children
    private String buildId(String tagName, Transformer transformer) {
        // Only a GroupTransform parent sets the suffix from its child count plus one (two children
        // give position 3, formatted with width 4); any other parent, or none, gets 0001.
        String suffix;
        if (transformer instanceof GroupTransform) {
            suffix = LabelFormatter.formatter.format(((GroupTransform) transformer).getChildren().size() + 1, 4, 0);
        } else {
            suffix = "0001";
        }
        if (transformer == null) {
            return tagName + suffix;
        } else if (transformer.needsGeneratedId()) {
            return transformer.getId() + ":" + suffix;
        } else {
            return tagName + "_" + transformer.getId() + ":" + suffix;
        }
    }

    public String getName() {
        // An empty or null name is treated as missing and the lookup walks up the parent chain,
        // returning null only when no ancestor has a non-empty name.
        if (StringUtils.isNotEmpty(this.name)) {
            return this.name;
        }
        if (this.parent != null) {
            return this.parent.getName();
        }
        return null;
    }

    public String getDescription() {
        String text = this.description;
        if (this.extendedData != null) {
            String extendedText = this.extendedData.getFormattedData();
            // Extended text is joined with an HTML line break; since description defaults to an
            // empty string, a feature with no description yields text starting with <br />.
            if (StringUtils.isNotEmpty(extendedText)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(text);
                stringBuilder.append("<br />");
                stringBuilder.append(extendedText);
                text = stringBuilder.toString();
            }
        }
        return text;
    }

    public Resolver$Stack getRegion() {
        return this.region;
    }

    public void setRegion(Resolver$Stack region) {
        this.region = region;
    }

    public long getTimeStamp() {
        // Returns zero unless a TimeStamp tag produced a WeakCache$1.
        if (this.timeSpan instanceof WeakCache$1) {
            return ((WeakCache$1) this.timeSpan).read;
        }
        return 0;
    }

    public Transformer getParent() {
        return this.parent;
    }

    public MapObject getMapObject() {
        return this.mapObject;
    }

    public void setMapObject(MapObject mapObject) {
        this.mapObject = mapObject;
    }

    /**
     * Tags are matched case-insensitively; returns true when the tag was consumed, even when a
     * supported custom attribute parses to null and is dropped, and false so the caller can handle
     * other tags.
     */
    boolean parseField(String tag, KmlNode feature) {
        if (tag.equalsIgnoreCase("name")) {
            this.name = feature.getElement().getText();
        } else if (tag.equalsIgnoreCase("description")) {
            this.description = feature.getElement().readText("description");
        } else if (tag.equalsIgnoreCase("TimeStamp") || tag.equalsIgnoreCase("gx:TimeStamp")) {
            this.timeSpan = WeakCache$1.parse(feature);
        } else if (tag.equalsIgnoreCase("styleUrl")) {
            this.styleUrl = feature.getElement().getText();
        } else if (tag.equalsIgnoreCase("region")) {
            this.region = Resolver$Stack.parse(feature.getElement());
        } else if (tag.equalsIgnoreCase("ExtendedData")) {
            // Throws ClassCastException unless the node passed for ExtendedData is a KmlReader.
            this.extendedData = ExtendedDataCollector.parse((KmlReader) feature);
        } else if (CustomAttributes.isSupported(tag)) {
            CustomAttribute attribute = CustomAttributes.parse(tag, feature);
            if (attribute != null) {
                this.attributeTypes.add(attribute);
            }
        } else {
            return false;
        }
        return true;
    }

    void writeTo(RecordBase entryBuilder) {
        String description = getDescription();
        if (StringUtils.isNotEmpty(description)) {
            // The text written here already includes the formatted extended data, and applyTo then
            // hands the same extended data to the builder separately.
            entryBuilder.setParameter(30, description);
        }
        if (this.extendedData != null) {
            this.extendedData.applyTo(entryBuilder);
        }
    }
}
