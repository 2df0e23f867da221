/*
 * Holds a name, a label and enabled and visible flags, and serializes them as version 0 through
 * SerializableBase in a fixed order: name, label, enabled, visible.
 */
package o;

/**
 * Holds information about a prefix.
 */

public class PrefixElement extends SerializableBase {

    /**
     * Prefix
     */
    private String name = "";
    /**
     * Prefix label
     */
    private String label = "";

    /**
     * Whether prefix is on
     */
    private boolean enabled = false;

    /**
     * Whether prefix is visible
     */
    private boolean visible = false;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setFlags(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Reads in exactly the order writeObject writes; the version argument is not checked, so every
     * stored version is read with this same layout.
     */
    @Override
    protected void readObject(int version, ByteReader in) {
        name = in.readString();
        label = in.readString();
        enabled = in.readBoolean();
        visible = in.readBoolean();
    }

    @Override
    protected void writeObject(ByteWriter out) {
        out.writeString(name);
        out.writeString(label);
        out.writeBoolean(enabled);
        out.writeBoolean(visible);
    }

    @Override
    protected int getVersion() {
        return 0;
    }
}
