/*
 * A layout item carrying text, an optional bitmap and styling such as colours, sizes, padding and
 * enum-based placement, together with its versioned binary form. writeObject always emits the
 * newest layout, version 4. readObject reads the same sequence but consumes the later blocks only
 * when the stored version is high enough, so older data keeps the constructor defaults for those
 * fields. Enum fields are stored by ordinal and restored through valueAt, which keeps the current
 * value when the number is out of range.
 */
package o;

import android.graphics.Bitmap;

public class ImageLabelItem extends LayoutItem {
    protected Bitmap image;

    float radius;
    private String text = "";
    int textColor;

    Align align;
    public Side side;
    Position position;

    /**
     * Field initialisers run before this body, so the defaults set here win. The background starts
     * as the theme's shadow colour.
     */
    public ImageLabelItem() {
        super();

        this.setBackgroundColor(Theme.defaults.getDefaultShadowColor());
        this.textColor = Theme.defaults.getDefaultTextColor();
        this.textSize = 12;
        this.strokeWidth = 1.5f;
        this.shadowColor = Theme.defaults.getDefaultShadowColor();
        this.padding = 0;
        this.image = null;
        this.radius = 32;
        this.side = Side.LEFT;
        this.align = Align.CENTER;
        this.position = Position.RIGHT;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        // setText turns null into the empty string.
        if (text == null) {
            text = "";
        }

        this.text = text;
    }

    boolean showBorder = true;
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private float textSize;

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    float strokeWidth;
    int shadowColor;
    int padding;

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    float scale = 2.0f;
    boolean enabled = false;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setPosition(Position position) {
        // A null position is ignored and the previous one kept.
        if (position != null) {
            this.position = position;
        }
    }

    public enum Side {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    public enum Position {
        ABOVE, RIGHT, BELOW
    }

    @Override
    protected void readObject(int version, ByteReader stream) {
        // Fields must be read in exactly the order writeObject writes them. One field out of place
        // shifts every later value.
        this.setItemType(stream.readInt());
        this.text = stream.readString();
        this.showBorder = stream.readBoolean();
        this.setCornerRadius(stream.readFloat());
        this.scale = stream.readFloat();
        this.setBackgroundColor(stream.readInt());
        this.textColor = stream.readInt();

        // writeObject fills this slot with a single int 0. When the version-4 image block further
        // down carries bytes, it replaces whatever this call returns.
        this.setImage(BitmapCodec.Codec.read(stream));

        this.radius = stream.readFloat();

        // Ordinals outside the enum keep the current value. Side has four constants, so 4 or -1
        // leaves side unchanged.
        this.side = valueAt(ImageLabelItem.Side.values(), stream.readInt(), this.side);
        this.align = valueAt(ImageLabelItem.Align.values(), stream.readInt(), this.align);
        this.position = valueAt(ImageLabelItem.Position.values(), stream.readInt(), this.position);

        this.setMaxLines(stream.readInt());
        this.setWidthMode(valueAt(LayoutModes.SizeMode.values(), stream.readInt(), this.getWidthMode()));

        this.setWeightWidth(stream.readFloat());
        this.setWidth(stream.readFloat());

        this.setMarginLeft(stream.readInt());
        this.setMargin(stream.readInt());

        // Each version gate matches a block that writeObject appends. Version 0 data stops after
        // the margins, so the height settings keep their defaults.
        if (version > 0) {
            this.setHeightMode(valueAt(LayoutModes.SizeMode.values(), stream.readInt(), this.getHeightMode()));
            this.setWeightHeight(stream.readFloat());

            this.setHeight(stream.readFloat());
        }

        if (version >= 2) {
            this.enabled = stream.readBoolean();
        }

        if (version >= 3) {
            this.textSize = stream.readFloat();
            this.strokeWidth = stream.readFloat();
            this.shadowColor = stream.readInt();
            this.padding = stream.readInt();
        }

        if (version >= 4) {
            // A length of 0 means no image was stored, and the image stays as set above.
            int byteLength = stream.readInt();

            if (byteLength > 0) {
                byte[] image = stream.readBytes(byteLength);
                this.image = ImageCodec.INSTANCE.decode(image);
            }
        }
    }

    @Override
    protected void writeObject(ByteWriter stream) {
        stream.writeInt(this.getItemType());
        stream.writeString(this.text);
        stream.writeBoolean(this.showBorder);
        stream.writeFloat(this.getCornerRadius());
        stream.writeFloat(this.scale);
        stream.writeInt(this.getBackgroundColor());
        stream.writeInt(this.textColor);
        // Fills the slot that readObject hands to BitmapCodec.Codec.read. The image itself is
        // written in the length-prefixed block at the end.
        stream.writeInt(0);
        stream.writeFloat(this.radius);
        // Enums are stored by ordinal, so reordering or inserting constants changes how existing
        // data is read back.
        stream.writeInt(this.side.ordinal());
        stream.writeInt(this.align.ordinal());
        stream.writeInt(this.position.ordinal());

        stream.writeInt(this.getMaxLines());
        stream.writeInt(this.getWidthMode().ordinal());
        stream.writeFloat(this.getWeightWidth());
        stream.writeFloat(this.getWidth());
        stream.writeInt(this.getMarginLeft());
        stream.writeInt(this.getMargin());
        stream.writeInt(this.getHeightMode().ordinal());
        stream.writeFloat(this.getWeightHeight());
        stream.writeFloat(this.getHeight());
        stream.writeBoolean(this.enabled);
        stream.writeFloat(this.textSize);
        stream.writeFloat(this.strokeWidth);
        stream.writeInt(this.shadowColor);
        stream.writeInt(this.padding);

        // Writes a length prefix and the encoded bytes. When there is no image, or encoding yields
        // no bytes, it writes just 0, which readObject reads as no image.
        if (this.image != null) {
            byte[] image = ImageCodec.INSTANCE.encode(this.image);

            if (image.length > 0) {
                stream.writeInt(image.length);
                stream.writeBytes(image);
            } else {
                stream.writeInt(0);
            }
        } else {
            stream.writeInt(0);
        }
    }

    @Override
    protected int getVersion() {
        // Must match the newest block that writeObject emits and readObject checks for.
        return 4;
    }

    /**
     * Returns fallback for any ordinal outside 0 to length-1, so unknown stored numbers keep the
     * current value.
     */
    private static <E> E valueAt(E[] values, int ordinal, E fallback) {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }
}
