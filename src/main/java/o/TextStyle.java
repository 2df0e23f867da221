/*
 * Holds a text label's display settings: mode, enabled, visible and selected flags, size, spacing
 * and two plain flags. clone and copy give a field-by-field copy through Object.clone. Every field
 * is a primitive or enum, so the copy is independent of the original. equals compares all eight
 * fields.
 */
package o;

/**
 * Holds the text style of a text label.
 */
public class TextStyle implements Cloneable {

    public enum Mode {
        TEMP, DRAFT, FINAL
    }

    @Override
    protected Object clone() {
        return copy();
    }

    /**
     * Defaults give a final, enabled, visible, selected style of size 21 and spacing 0, with only
     * flag A set; only enabled and the two flags have setters here.
     */
    private Mode mMode = Mode.FINAL;

    private boolean mEnabled = true;
    private boolean mVisible = true;
    private boolean mSelected = true;

    private int mSize = 21;

    private int mSpacing;

    private boolean mFlagA = true;

    private boolean mFlagB = false;

    public Mode getMode() {
        return mMode;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public int getSize() {
        return mSize;
    }

    public boolean isFlagA() {
        return mFlagA;
    }

    public void setFlagA(boolean flagA) {
        mFlagA = flagA;
    }

    public boolean isFlagB() {
        return mFlagB;
    }

    public void setFlagB(boolean flagB) {
        mFlagB = flagB;
    }

    protected TextStyle copy() {
        try {
            // Object.clone copies each field, so later setter calls on either object do not affect
            // the other.
            return (TextStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen, the class implements Cloneable
            e.printStackTrace();
            // Falls back to the same instance, so the caller would share state with the original.
            return this;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Null or any non-TextStyle yields false.
        if (obj instanceof TextStyle) {
            TextStyle other = (TextStyle) obj;
            return (mMode == other.mMode && mVisible == other.mVisible
                    && mSelected == other.mSelected && mEnabled == other.mEnabled
                    && mSize == other.mSize && mSpacing == other.mSpacing
                    && mFlagA == other.mFlagA && mFlagB == other.mFlagB);
        }
        return false;
    }

}
