package o;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * Natural order is sortValue, then name ignoring case. equals is not overridden, so two distinct
 * items can compare as 0 while not being equal.
 */
public class DualAdapterItem implements Comparable<DualAdapterItem> {
    private final String id;
    private CharSequence name;
    private CharSequence desc;
    private CharSequence textInfo;
    private int imageRes;
    private String imageUri;
    private Bitmap imageBit; // only one of imageBit, imageRes and imageUri is set at a time
    private boolean enabled;
    private int sortValue;

    /**
     * desc and textInfo start as "" and a null name becomes "". Getters therefore return non-null
     * text unless a later setter stores null.
     */
    DualAdapterItem(final String id, final int sortValue, final CharSequence name, final Bitmap bitmap) {
        this.id = id;
        this.sortValue = sortValue;
        setName(name);
        this.desc = "";
        this.textInfo = "";
        setImageBit(bitmap);
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        // TextUtils.isEmpty treats null and "" alike. Storing "" keeps compare() from failing on
        // name.toString().
        this.name = TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Appends the given description to the already existing one, and it makes sure to set
     * ", " in-between both strings.
     */
    public boolean addDesc(String addition, boolean noDuplicates) {
        if (addition == null || addition.length() == 0) {
            return false;
        }
        // The duplicate check is a substring match. "Wi-Fi" is skipped when desc is already "Wi-Fi
        // 6".
        if (noDuplicates && desc != null && desc.toString().contains(addition)) {
            return false;
        }
        // The separator is added only when desc is non-empty. For example, "A" plus "B" gives "A,
        // B", while "" plus "B" gives "B".
        final SpannableStringBuilder sb = new SpannableStringBuilder(this.desc);
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(addition);
        this.desc = sb;
        return true;
    }

    public CharSequence getDesc() {
        return desc;
    }

    public void setDesc(final CharSequence desc) {
        // A null desc is ignored and the old value stays. setTextInfo instead maps null to "".
        if (desc == null) {
            return;
        }
        this.desc = desc;
    }

    CharSequence getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(final CharSequence textInfo) {
        this.textInfo = (textInfo == null ? "" : textInfo);
    }

    public Bitmap getImageBit() {
        return this.imageBit;
    }

    public void setImageBit(final Bitmap imageBit) {
        // Clearing first keeps at most one image source set. Passing null leaves none set.
        clearImage();
        this.imageBit = imageBit;
    }

    int getImageRes() {
        return this.imageRes;
    }

    public void setImageRes(final int imageRes) {
        clearImage();
        this.imageRes = imageRes;
    }

    String getImageUri() {
        return this.imageUri;
    }

    public void setImageUri(final String imageUri) {
        clearImage();
        this.imageUri = imageUri;
    }

    private void clearImage() {
        this.imageBit = null;
        this.imageRes = 0;
        this.imageUri = null;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(final int sortValue) {
        this.sortValue = sortValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int compareTo(final DualAdapterItem anotherItem) {
        return compare(anotherItem);
    }

    /**
     * Compares this instance with the specified [DualAdapterItem] object and indicates whether
     * this instance precedes, follows, or appears in the same position in the sort order as the
     * specified object. The sort rules are:
     * - if both items have different sortValue: lower value goes first,
     * - if both items have the same sortValue, they are sorted by name (case insensitive).
     */
    public int compare(final DualAdapterItem anotherItem) {
        if (sortValue != anotherItem.sortValue) {
            // Only the sign of the result matters. sortValue 1 against 5 yields -4, so 1 sorts
            // first.
            return sortValue - anotherItem.sortValue;
        }
        else {
            // This is the tie-break on name ignoring case, so "apple" and "Apple" compare as 0.
            return name.toString().compareToIgnoreCase(anotherItem.name.toString());
        }
    }

    @Override
    public String toString() {
        return "DualAdapterItem [" +
            "id: " + id +
            ", name: " + name +
            ", desc: " + desc +
            ", textInfo: " + textInfo +
            ", imageBit: " + imageBit +
            ", imageRes: " + imageRes +
            ", imageUri: " + imageUri +
            ", enabled: " + enabled +
            ", sortValue: " + sortValue +
            "]";
    }
}
