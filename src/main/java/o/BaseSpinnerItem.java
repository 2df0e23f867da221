package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fields of a {@link SpinnerItem}, with Java accessors so that Java and Kotlin callers read and
 * write them the same way (Kotlin sees them as properties). Texts and icons may be set directly or
 * as resource IDs; resource IDs are resolved when the row is shown.
 */
public class BaseSpinnerItem {

    private long id;
    private CharSequence title;
    private int titleRes;
    private CharSequence subtitle;
    private int descriptionRes;
    // drawable resource ID (Integer), Drawable or Bitmap
    private Object icon;
    private Object value;
    private Object data;
    private Object tag;
    private Object extraTag;
    private Object payload;
    private int typeId;
    private Runnable action;
    private boolean checked;
    private boolean enabled = true;
    private boolean header;
    private boolean locked;
    private CharSequence titleInfo = "";
    private boolean checkable;
    // row takes the whole width of a grid (all its spans)
    private boolean fullSpan;
    // drawable resource ID of the row's menu button, -1 for none
    private int menuItem = -1;
    private Function1<View, Unit> menuClickListener;

    public BaseSpinnerItem(long id) {
        this.id = id;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /** Main text; null when only {@link #getTitleRes()} is set. */
    public CharSequence getTitle() { return title; }
    public void setTitle(CharSequence title) { this.title = title; }
    /** Sets the main text as a string resource. */
    public void setTitle(int titleRes) { this.titleRes = titleRes; }

    /** Title given as a text or as a string resource ID. */
    public void setTitle(Object title) {
        if (title instanceof Integer) {
            this.titleRes = (Integer) title;
        } else {
            this.title = title == null || title instanceof CharSequence ? (CharSequence) title : title.toString();
        }
    }

    public int getTitleRes() { return titleRes; }
    public void setTitleRes(int titleRes) { this.titleRes = titleRes; }

    /** The name shown for the row; the same text as the title. */
    public CharSequence getName() { return title; }
    public void setName(CharSequence name) { this.title = name; }

    /** Secondary text; null when only {@link #getDescriptionRes()} is set. */
    public CharSequence getSubtitle() { return subtitle; }
    public void setSubtitle(CharSequence subtitle) { this.subtitle = subtitle; }
    /** Sets the secondary text as a string resource. */
    public void setSubtitle(int resId) { this.descriptionRes = resId; }

    /** Subtitle given as a text or as a string resource ID. */
    public void setSubtitle(Object subtitle) {
        if (subtitle instanceof Integer) {
            this.descriptionRes = (Integer) subtitle;
        } else {
            this.subtitle = subtitle == null || subtitle instanceof CharSequence ? (CharSequence) subtitle : subtitle.toString();
        }
    }

    /** The secondary text; the same text as the subtitle. */
    public CharSequence getDescription() { return subtitle; }
    public void setDescription(CharSequence description) { this.subtitle = description; }
    /** Sets the secondary text as a string resource. */
    public void setDescription(int resId) { this.descriptionRes = resId; }

    public int getDescriptionRes() { return descriptionRes; }
    public void setDescriptionRes(int descriptionRes) { this.descriptionRes = descriptionRes; }

    /** Icon: a drawable resource ID, a Drawable or a Bitmap; null for none. */
    public Object getIcon() { return icon; }
    public void setIcon(Object icon) { this.icon = icon; }

    /** Icon as a drawable resource ID, 0 when the icon is not one. */
    public int getIconRes() { return icon instanceof Integer ? (Integer) icon : 0; }
    public void setIconRes(int iconRes) { this.icon = iconRes == 0 ? null : iconRes; }

    /** The object the row stands for. */
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    /** The object the row stands for; the same as the value. */
    public Object getEntity() { return value; }
    public void setEntity(Object entity) { this.value = entity; }

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public Object data() { return data; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public Object getExtraTag() { return extraTag; }
    public void setExtraTag(Object extraTag) { this.extraTag = extraTag; }

    public Object getPayload() { return payload; }
    public void setPayload(Object payload) { this.payload = payload; }

    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }

    /** Row action run by the menus that show the row. */
    public Runnable getAction() { return action; }
    public void setAction(Runnable action) { this.action = action; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    /** Selected rows are the checked ones. */
    public void setSelected(boolean selected) { this.checked = selected; }
    public boolean isSelected() { return checked; }

    /** The item can be checked (same as {@link #setCheckable}). */
    public void setSelectable(boolean selectable) { this.checkable = selectable; }
    public boolean isSelectable() { return checkable; }

    /** Same as {@link #setSubtitle(CharSequence)}. */
    public void setSummary(CharSequence summary) { this.subtitle = summary; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Header rows only group the rows below them and can't be selected. */
    public boolean isHeader() { return header; }
    public void setHeader(boolean header) { this.header = header; }

    /** Main text, with a string resource resolved through the context. */
    public CharSequence getTitle(Context context) {
        if (title != null) return title;
        return titleRes != 0 ? context.getString(titleRes) : null;
    }

    /** Secondary text, with a string resource resolved through the context. */
    public CharSequence getSubtitle(Context context) {
        if (subtitle != null) return subtitle;
        return descriptionRes != 0 ? context.getString(descriptionRes) : null;
    }

    /** Icon as a drawable, or null when the row has none. */
    public Drawable getIconDrawable(Context context) {
        if (icon instanceof Integer) {
            int res = (Integer) icon;
            return res != 0 ? ContextCompat.getDrawable(context, res) : null;
        } else if (icon instanceof Drawable) {
            return (Drawable) icon;
        } else if (icon instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) icon);
        }
        return null;
    }

    /** Main text of the row ("" when none), a string resource resolved from the app resources. */
    public CharSequence getTextPrim() {
        if (title != null) return title;
        return titleRes != 0 ? ResourceUtils.INSTANCE.getString(titleRes) : "";
    }

    /** Secondary text of the row ("" when none). */
    public CharSequence getTextSec() {
        if (subtitle != null) return subtitle;
        return descriptionRes != 0 ? ResourceUtils.INSTANCE.getString(descriptionRes) : "";
    }

    /** Small text at the top end of the row. */
    public CharSequence getTitleInfo() { return titleInfo; }
    public void setTitleInfo(CharSequence titleInfo) { this.titleInfo = titleInfo != null ? titleInfo : ""; }
    /** Same as {@link #setTitleInfo}: text shown after the title. */
    public void setTitleSuffix(CharSequence suffix) { setTitleInfo(suffix); }

    /** Whether the row shows a check box. */
    public boolean isCheckable() { return checkable; }
    public void setCheckable(boolean checkable) { this.checkable = checkable; }

    public boolean isFullSpan() { return fullSpan; }
    public void setFullSpan(boolean fullSpan) { this.fullSpan = fullSpan; }

    public int getMenuItem() { return menuItem; }
    public void setMenuItem(int menuItem) { this.menuItem = menuItem; }

    public Function1<View, Unit> getMenuClickListener() { return menuClickListener; }
    public void setMenuClickListener(Function1<View, Unit> menuClickListener) { this.menuClickListener = menuClickListener; }

    public boolean hasSubtitle() {
        return subtitle != null || descriptionRes != 0;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    @Override
    public String toString() {
        return "SpinnerItem [id: " + id + ", title: " + (title != null ? title : titleRes) + "]";
    }
}
