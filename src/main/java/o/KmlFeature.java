package o;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * A KML feature drawn as an image of its own (an overlay): the link of its image ({@code cache},
 * the href of its Icon) and its colour ({@code value}, ARGB, 0 when it has none), whose alpha is
 * the one the image is drawn with. Its map item ({@link #getItem()}) is the map object it was
 * shown as. As app/KmlUtils reads a file, a feature also holds its styles ({@link #styles}) and
 * the custom attributes its container hands down ({@link #getInheritedProperties()}).
 */
public class KmlFeature extends Transformer implements StyleItem {

    protected Cache cache;
    protected int value;

    /** Styles (Style, StyleMap) the feature's element holds, in the order of the file. */
    public final List<KmlStyleSelector> styles = new ArrayList<>();

    /** Custom attributes handed down from the container, null while it has none. */
    private List<CustomAttribute> inheritedProperties;


    protected KmlFeature(KmlReader xpp, Transformer profile) {
        super(xpp, profile);
    }

    /** Reads the element the reader stands on; false when it is none of a feature's or an overlay's. */
    protected boolean read(String tag, KmlReader xpp) {
        if (parseField(tag, xpp)) {
            return true;
        }
        if (tag.equalsIgnoreCase("color")) {
            // KML writes aabbggrr
            long abgr = Long.parseLong(xpp.getNode().getText().trim(), 16);
            value = Color.argb((int) (abgr >> 24) & 0xff, (int) abgr & 0xff,
                    (int) (abgr >> 8) & 0xff, (int) (abgr >> 16) & 0xff);
        } else if (tag.equalsIgnoreCase("Icon")) {
            cache = new Cache();
            xpp.getNode().parseChildren("Icon", (n, t) -> {
                cache.read(t, n);
                return Unit.INSTANCE;
            });
        } else {
            return false;
        }
        return true;
    }

    /** Gives the paint the feature's alpha (as the image is drawn with it). */
    public void setupPaint(android.graphics.Paint paint, float scale) {
        paint.setAlpha(getAlpha());
    }

    @Override
    public StyledItem getItem() {
        return getMapObject() instanceof StyledItem ? (StyledItem) getMapObject() : null;
    }

    @Override
    public int getAlpha() {
        return value == 0 ? 255 : Color.alpha(value);
    }

    /** Sets the alpha and draws the item with it. */
    @Override
    public void setAlpha(int alpha) {
        value = ColorUtils.INSTANCE.withAlpha(value == 0 ? Color.WHITE : value, alpha);
        if (getItem() != null) {
            getItem().setOpacity(alpha / 255f);
        }
    }

    /** Custom attributes the feature hands down: its own, else its container's; null when none. */
    public List<CustomAttribute> getInheritedProperties() {
        return !attributeTypes.isEmpty() ? attributeTypes : inheritedProperties;
    }

    public void setInheritedProperties(List<CustomAttribute> inheritedProperties) {
        this.inheritedProperties = inheritedProperties;
    }

    /**
     * Reads the element the reader stands on up to its end tag {@code endTag}: each child the
     * feature's fields take ({@link #read}), the styles, and what {@code other} takes.
     */
    protected void readElement(KmlReader xpp, String endTag, ChildReader other) {
        Node node = xpp.getNode();
        while (true) {
            int event = node.next();
            if (event == 2) {
                String tag = node.getName();
                if (app.KmlUtils.isStyleTag(tag)) {
                    KmlStyleSelector style = app.KmlUtils.createStyle(tag, xpp);
                    if (style != null) {
                        styles.add(style);
                    }
                } else if (!read(tag, xpp) && other != null) {
                    other.read(tag, xpp);
                }
            } else if (event == 3 && node.getName().equalsIgnoreCase(endTag) || event == 1) {
                return;
            }
        }
    }

    /** Reads a child element of a feature that the common fields don't take. */
    public interface ChildReader {
        void read(String tag, KmlReader xpp);
    }

    /** Gives the record the feature's description and extended data ({@link #writeTo}) and its attributes. */
    public void copyPropertiesTo(RecordBase record) {
        writeTo(record);
        List<CustomAttribute> attributes = getInheritedProperties();
        if (attributes != null && record instanceof ProfileRecord) {
            for (CustomAttribute attribute : attributes) {
                ((ProfileRecord) record).setExtra(attribute.getName(), attribute.getValue());
            }
        }
    }

    /** The id the file gives the feature, null when it gives none. */
    public String getIdText() {
        return needsGeneratedId() ? null : getId();
    }

    /** The file's id as a number, -1 when it is none. */
    public long getIdValue() {
        return NumberParser.INSTANCE.parseLong(getIdText(), -1L);
    }
}
