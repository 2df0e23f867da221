/*
 * An Android view bound to a LayoutItem of type T, also holding a title and a paid-only flag.
 * Construction applies a font and defaults, then has the subclass read its XML attributes. The
 * three setItem variants all delegate to the subclass's applyItem with different update flags.
 * updateLayout turns the item's size, weight and margin into LinearLayout parameters, scaling
 * values through reflectively called conversion methods.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ItemView<T extends LayoutItem> extends View {
    private String text;
    private boolean paidVersionOnly;
    protected T item;
    public boolean focused = false;
    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
        // Runs after init, so attributes can override the empty title and the false paid flag.
        // Because it is called from the constructor, subclass fields are not yet initialised.
        this.readAttributes(attrs);
    }

    private void init() {
        FontResolver.applyFont(this);

        this.setTitle("");
        this.setPaidVersionOnly(false);
    }

    protected abstract void readAttributes(AttributeSet attrs);

    public T getItem() {
        return this.item;
    }

    public int getItemType() {
        // Item must be set first, or this throws a NullPointerException.
        return this.item.getItemType();
    }

    public void setItemType(int itemType) {
        item.setItemType(itemType);
    }

    public String getText() {
        return this.text;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }

        this.text = title;
    }

    public boolean isPaidVersionOnly() {
        return paidVersionOnly;
    }

    public void setPaidVersionOnly(boolean paidVersionOnly) {
        this.paidVersionOnly = paidVersionOnly;
    }

    /**
     * setItem updates the layout, setItemKeepLayout skips the layout update, and setItemKeepType
     * also forces the update.
     */
    public void setItem(T item) {
        applyItem(item, true, false);
    }

    public void setItemKeepLayout(T item) {
        applyItem(item, false, false);
    }

    public void setItemKeepType(T item) {
        applyItem(item, true, true);
    }

    protected abstract void applyItem(T item, boolean updateLayout, boolean forceUpdate);

    protected void updateLayout() {
        // Non-positive sizes pass through unconverted, so -1 and -2 reach LayoutParams as
        // MATCH_PARENT and WRAP_CONTENT. Positive sizes go through convert.
        int width = (int)(item.getWidth() <= 0 ? item.getWidth() : convert("read", item.getWidth()));
        int height = (int)(item.getHeight() <= 0 ? item.getHeight() : convert("read", item.getHeight()));

        LinearLayout.LayoutParams lp;
        // Width weight takes priority over height weight. With both set, the height weight is
        // ignored, and the width becomes 0 with the converted height.
        if (item.getWidthMode() == LayoutModes.SizeMode.WEIGHT) {
            lp = new LinearLayout.LayoutParams(0, height, item.getWeightWidth());
        } else if (item.getHeightMode() == LayoutModes.SizeMode.WEIGHT) {
            lp = new LinearLayout.LayoutParams(width, 0, item.getWeightHeight());
        } else {
            lp = new LinearLayout.LayoutParams(width, height);
        }

        // One converted value is applied to all four sides; getMarginLeft is not used here.
        int margins = (int)convert("write", item.getMargin());
        lp.setMargins(margins, margins, margins, margins);
        setLayoutParams(lp);
    }

    // Calls the named static float method of o.access$300 by reflection and rethrows what it throws.
    private static float convert(String methodName, float value) {
        try {
            Object[] args = {value};
            // Catches both reflection errors and anything the invoked method throws. Where the
            // exception has a cause, as InvocationTargetException does, the cause is rethrown so
            // callers see the method's own exception.
            return (Float) Class.forName("o.access$300").getMethod(methodName, float.class).invoke(null, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
