/*
 * Holds a track's display state (colors, line width, scale, icon, label and marker counts, flags
 * and attributes) and turns it into bytes and back by overriding SerializableBase's version, read
 * and write methods. readObject reads fields in a fixed order and reads each newer group only when
 * objectVersion is high enough, so older data keeps the field defaults. writeObject writes the
 * full version-6 layout every time. The static serialize copies state from a CacheDetails into a
 * new snapshot and returns its bytes, or null if anything throws.
 */
package o;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Serializable snapshot of the track state, like colors, scale, icon and flags.
 * <pre>
 * <b>Version history</b>
 * 0 - initial implementation
 * 1 - added icon information
 * 2 - added labelId
 * 3 - add hidden property
 * 4 - add timestamp property
 * 5 - add flags information - visible, selected, locked
 * 6 - add additional data information
 * </pre>
 */
public class TrackSnapshot extends SerializableBase {

    public int strokeColor = 0;
    public int fillColor = 0;
    public float lineWidth = 1f;
    public float scale = 1f;
    public int labelCount = 0;
    public int markerCount = 0;

    // icon information
    public String iconName = "";
    public int symbolId = -1;
    public float symbolSize = 0;
    public int labelId = -1;
    public boolean hidden = false;
    // record time stamp
    public long timestamp = 0;
    public boolean visible = true;
    public boolean selected = false;
    public boolean locked = false;

    /**
     * name is neither read nor written, so it exists only in memory and must be set again after
     * reading.
     */
    public String name;

    public List<CacheAttribute> attributes = new ArrayList<>();

    @Override
    protected int getVersion() {
        // This matches the highest objectVersion gate in readObject, and writeObject writes every
        // field up to that gate.
        return 6;
    }

    @Override
    protected void readObject(int objectVersion, ByteReader in) {
        strokeColor = in.readInt();
        fillColor = in.readInt();
        lineWidth = in.readFloat();
        scale = in.readFloat();
        labelCount = in.readInt();
        markerCount = in.readInt();
        // For example, data at version 1 fills the icon fields but stops before labelId, so
        // labelId stays -1, visible stays true and attributes stays an empty list.
        if (objectVersion > 0) {
            iconName = in.readString();
            symbolId = in.readInt();
            symbolSize = in.readFloat();
        }
        if (objectVersion >= 2) {
            labelId = in.readInt();
        }
        if (objectVersion >= 3) {
            hidden = in.readBoolean();
        }
        if (objectVersion >= 4) {
            timestamp = in.readLong();
        }
        if (objectVersion >= 5) {
            visible = in.readBoolean();
            selected = in.readBoolean();
            locked = in.readBoolean();
        }
        if (objectVersion >= 6) {
            attributes = in.readList(CacheAttribute.class);
        }
    }

    @Override
    protected void writeObject(ByteWriter out) {
        // The order must mirror readObject exactly, because the reader takes values by position
        // with no field tags.
        out.writeInt(strokeColor);
        out.writeInt(fillColor);
        out.writeFloat(lineWidth);
        out.writeFloat(scale);
        out.writeInt(labelCount);
        out.writeInt(markerCount);
        out.writeString(iconName);
        out.writeInt(symbolId);
        out.writeFloat(symbolSize);
        out.writeInt(labelId);
        out.writeBoolean(hidden);
        out.writeLong(timestamp);
        out.writeBoolean(visible);
        out.writeBoolean(selected);
        out.writeBoolean(locked);
        out.writeList(attributes);
    }

    // ************************************************
    // STATIC METHODS
    // ************************************************

    /**
     * Generate serialized version of input track.
     * @param track source relevant track
     * @return serialized track snapshot or null on error
     */
    public static byte[] serialize(CacheDetails track) {
        try {
            // copy the track state
            TrackSnapshot snap = new TrackSnapshot();
            snap.strokeColor = track.getStrokeColor();
            snap.fillColor = track.getFillColor();
            snap.lineWidth = track.getLineWidth();
            snap.scale = track.getScale();
            // Only the numbers of labels and markers are stored, not the labels or markers
            // themselves.
            snap.labelCount = track.getLabels().size();
            snap.markerCount = track.getMarkers().size();
            snap.iconName = track.getIconName();
            snap.symbolId = track.getSymbolId();
            snap.symbolSize = track.getSymbolSize();
            snap.labelId = track.getLabelId();
            snap.hidden = track.isHidden();
            snap.timestamp = track.getTimestamp();
            snap.visible = track.isVisible();
            snap.selected = track.isSelected();
            snap.locked = track.isLocked();
            snap.attributes = track.getAttributes();

            return snap.getAsBytes();
        } catch (Exception e) {
            // Any exception, from a track getter or from encoding, is logged here and the method
            // falls through to return null.
            Logger4.e(e, "generate(" + track + ")");
        }
        return null;
    }
}
