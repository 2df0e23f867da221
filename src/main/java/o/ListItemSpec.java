package o;

import android.graphics.drawable.Drawable;

/**
 * Shared specification for file-based and cloud-based list items.
 */
public abstract class ListItemSpec {

    /**
     * Denotes source of item elements
     */
    public enum SourceType {
        LOCAL_FILE,
        ONLINE_SERVICE
    }

    /**
     * Source type of this item.
     */
    public abstract SourceType getSourceType();


    /**
     * Identification of item layout.
     */
    public abstract int getLayoutId();

    /**
     * Title of item.
     */
    public abstract CharSequence getTitle();

    /**
     * Icon of item.
     */
    public abstract Drawable getIcon(ImageSize conf);

    /**
     * If this item is visible.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * If this item is selectable.
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * If this item can be filter by search query.
     */
    public boolean supportsSearch() {
        return false;
    }

    public abstract ExportItemView getValidatingSetup(ExportActivity config);

    /**
     * Limit checked by {@link #isWithinMin(int)}, 0 when not set.
     */
    protected abstract int getMinSize();

    /**
     * Limit checked by {@link #isWithinMax(int)}, 0 when not set.
     */
    protected abstract int getMaxSize();

    /** Return true if the limit is set and value does not exceed it. */
    public boolean isWithinMin(int value) {
        return (getMinSize() != 0) && (value <= getMinSize());
    }

    /** Return true if the limit is set and value does not exceed it. */
    public boolean isWithinMax(int value) {
        return (getMaxSize() != 0) && (value <= getMaxSize());
    }
}
