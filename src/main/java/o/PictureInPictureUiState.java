/*
 * Abstract base that holds mutable display settings: mode, text size, color, index, font weight,
 * scale, radius, alignment, alpha, spacing, style and gravity, plus a filter object. Every setter
 * stores its argument as given, with no range or null checks, and each getter returns the stored
 * value.
 */
package o;

public abstract class PictureInPictureUiState extends SerializableBase {
    private int mode = 1;
    private float textSize = 14.0f;
    /**
     * The default color is read from CompositeList.DEFAULT each time an instance is created.
     */
    private int color = CompositeList.DEFAULT.getValue();
    private int index = 0;
    /**
     * fontWeight and alignment share the Dimension.Mode type but start from different constants,
     * WEIGHT and ABSOLUTE.
     */
    private Dimension.Mode fontWeight = Dimension.Mode.WEIGHT;
    private float scale = 1.0f;
    private float radius = 50.0f;
    private Dimension.Mode alignment = Dimension.Mode.ABSOLUTE;
    private float alpha = 1.0f;
    private float spacing = -1.0f;
    private int style = 2;
    private int gravity = 0;
    /**
     * Final with no setter: getFilter returns this same instance every time, so callers change it
     * in place and those changes stay on this object.
     */
    private final ScanFilter filter = new ScanFilter();

    public int getMode() {
        return this.mode;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextSize(float f) {
        this.textSize = f;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int i) {
        this.color = i;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public Dimension.Mode getFontWeight() {
        return this.fontWeight;
    }

    /**
     * A null argument is stored and later returned as is.
     */
    public void setFontWeight(Dimension.Mode fontWeight) {
        this.fontWeight = fontWeight;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float f) {
        this.radius = f;
    }

    public Dimension.Mode getAlignment() {
        return this.alignment;
    }

    public void setAlignment(Dimension.Mode alignment) {
        this.alignment = alignment;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAlpha(float f) {
        this.alpha = f;
    }

    public float getSpacing() {
        return this.spacing;
    }

    public void setSpacing(float f) {
        this.spacing = f;
    }

    public int getStyle() {
        return this.style;
    }

    public void setStyle(int i) {
        this.style = i;
    }

    public int getGravity() {
        return this.gravity;
    }

    public void setGravity(int i) {
        this.gravity = i;
    }

    public ScanFilter getFilter() {
        return this.filter;
    }
}
