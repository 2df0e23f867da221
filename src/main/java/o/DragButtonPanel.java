/*
 * Lays out subclass-supplied items as rows of buttons in a vertical container, splits the list at
 * separator items, and reorders buttons when one is dragged onto another. getView inflates its own
 * layout, or attach takes an external view and container; either way reloadItems fetches
 * createItems and calls rebuild. rebuild fills rootLayout through flushRow and addItemToRow, with
 * currentRow as the shared open row. A completed drop reorders items, rebuilds, and passes the
 * list to saveItems via refreshItems. While view is null, rebuild lays out nothing.
 */
package o;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper panel to group buttons together.
 */

public abstract class DragButtonPanel {

    // main context
    private final Context context;

    // Android inflater
    private final LayoutInflater inflater;

    // support view
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    /**
     * Row that addItemToRow is filling; null makes the next button open a new row, and flushRow
     * resets it so button runs on either side of a separator never share a row.
     */
    private LinearLayout currentRow;

    // add dividers between rows and spacers between buttons
    private boolean pairedRows;
    // rows' height
    private int rowHeight;
    // how many columns do we consider before adding new row
    private final int maxColumns;
    // support variables
    private final boolean dragEnabled;
    private View view;

    /**
     * Inflates without attaching to parent, so the caller must add the button; setIcon is skipped
     * for a null icon.
     */
    public static GridButtonView createGridButton(LinearLayout parent, CharSequence title,
            Drawable icon) {
        GridButtonView b = (GridButtonView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.styled_grid_button_view, parent, false);
        b.setId(R.id.grid_button_view);

        // update data
        b.setTitle(title);
        if (icon != null) {
            b.setIcon(icon);
        }
        return b;
    }

    /**
     * List from the last createItems call, reordered in place by drops; null before reloadItems,
     * which getItemCount counts as zero items.
     */
    private List<DragButtonPanel.DragItem> items;

    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;

    private int itemMargin;

    /**
     * Each padding starts at half component padding; start and end pad every row, while top and
     * bottom pad rootLayout. maxColumns caps the buttons per row.
     */
    public DragButtonPanel(Context context, int rowHeight, int maxColumns,
            boolean dragEnabled) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowHeight = rowHeight;
        this.maxColumns = maxColumns;
        this.dragEnabled = dragEnabled;

        this.pairedRows = true;
        this.paddingStart = ResourceHelper.getDimension(R.dimen.component_padding_half);
        this.paddingTop = ResourceHelper.getDimension(R.dimen.component_padding_half);
        this.paddingEnd = ResourceHelper.getDimension(R.dimen.component_padding_half);
        this.paddingBottom = ResourceHelper.getDimension(R.dimen.component_padding_half);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * New values reach rows created later and the next applyTopPadding, not views already laid
     * out.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void resetPadding() {
        setPaddingStart(0);
        setPaddingTop(0);
        setPaddingEnd(0);
        setPaddingBottom(0);
    }

    @SuppressWarnings("WeakerAccess")
    public void setPaddingStart(int value) {
        this.paddingStart = value;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPaddingTop(int value) {
        this.paddingTop = value;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPaddingEnd(int value) {
        this.paddingEnd = value;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPaddingBottom(int value) {
        this.paddingBottom = value;
    }

    /**
     * Supplies the whole list, separators included, and is called on every reloadItems; it must
     * not return null once a view exists, since rebuild reads its size.
     */
    @SuppressWarnings("WeakerAccess")
    public abstract List<DragItem> createItems();

    /**
     * Loads and lays out items before applying top padding, because the padding depends on whether
     * the first item is a separator.
     */
    public void attach(View view, LinearLayout container) {
        this.view = view;
        this.rootLayout = container;

        reloadItems();
        applyTopPadding();
    }

    /**
     * Height of the rows of buttons; applied by the next rebuild.
     */
    public void setButtonSize(int size) {
        this.rowHeight = size;
        rebuild();
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        rebuild();
    }

    private int emptyMessageId() {
        return R.string.nothing_here_yet;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Inflates only on the first call; top padding is reapplied on every call so later padding
     * changes appear.
     */
    public View getView() {
        if (view == null) {
            // inflate and attach
            view = getInflater().inflate(R.layout.view_panel_drag_and_drop, null);
            rootLayout = view.findViewById(R.id.linear_layout_container);
            scrollView = view.findViewById(R.id.scroll_view);

            // embed views and data
            reloadItems();
        }

        applyTopPadding();
        return view;
    }

    /**
     * Only vertical padding goes on rootLayout. Example: paddingTop 8 with a separator as first
     * item yields top padding 0; a button first keeps 8.
     */
    private void applyTopPadding() {
        int paddingTop = this.paddingTop;
        // no top padding when the list starts with a separator
        if (items != null && items.size() > 0 && items.get(0).id == -9223372036854775807L)
            paddingTop = 0;

        this.rootLayout.setPadding(0, paddingTop, 0, paddingBottom);
    }

    public abstract void saveItems(List<DragItem> items);

    public void reloadItems() {
        // load the latest items from the derived class
        this.items = createItems();

        // Prepare the views and put everything together
        rebuild();
    }

    /**
     * Collects buttons until a separator, then flushes them into rows before adding the separator,
     * so a row never crosses one. Example: A, B, separator, C gives rows from [A, B], then the
     * separator, then rows from [C].
     */
    private void rebuild() {
        if (this.view == null)
            return;

        // Reset the root layout and redeploy all views
        LayoutStyles.instance.apply(this.rootLayout, false);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);

        // If there are no items, simply show "empty" text placeholder and bail out early
        if (items.size() == 0) {
            View el = ViewHelper.createMessageView(context, ResourceHelper.text(emptyMessageId()));
            rootLayout.addView(el, -1, -2);
            return;
        }

        List<DragItem> buttons = new ArrayList<>();
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            DragItem layoutItem = this.items.get(i);

            // Check out whether this is a separator - if so - create one and bail out early
            if (layoutItem.id == -9223372036854775807L) {
                flushRow(buttons);
                SeparatorView.addTo(context, layoutItem.label,
                        rootLayout, i != 0);
                continue;
            }

            buttons.add(layoutItem);
        }

        flushRow(buttons);
        // The empty-list path returns before this, so subclasses get no callback for an empty
        // list.
        onLayoutChanged();
    }

    public void onLayoutChanged() {
    }

    /**
     * A button ends its row when it or the next button is marked newLine, so a marked item sits
     * alone: A, B(newLine), C gives rows [A], [B], [C]. count, the run size, is passed on as
     * currentRowChildCount.
     */
    private void flushRow(List<DragItem> buttons) {
        int count = buttons.size();
        for (int i = 0; i < count; i++) {
            DragItem item = buttons.get(i);
            boolean newLine = item.isNewLine() || i < count - 1 && buttons.get(i + 1).isNewLine();
            addItemToRow(item, count, newLine);
        }

        buttons.clear();
        currentRow = null;
    }

    /**
     * Linear scan for the first matching id, or -1; duplicate ids all resolve to the first one's
     * position.
     */
    private int indexOfId(long itemId) {
        int count = this.items.size();
        for (int i = 0; i < count; i++)
            if (this.items.get(i).id == itemId)
                return i;
        return -1;
    }

    private void addItemToRow(DragItem item, int currentRowChildCount, boolean manualLineBreak) {
        int index = indexOfId(item.id);

        if (currentRow == null) {
            currentRow = new LinearLayout(context);
            // A divider goes between consecutive rows only with pairedRows and when the last child
            // is not a SeparatorView, so none follows a separator or starts the list.
            if (rootLayout.getChildCount() > 0) {
                boolean addDivider = true;
                if (rootLayout.getChildAt(rootLayout.getChildCount() - 1) instanceof SeparatorView)
                    addDivider = false;
                if (addDivider && pairedRows)
                    ViewHelper.addDivider(rootLayout);
            }
            currentRow.setPadding(paddingStart, 0, paddingEnd, 0);
            rootLayout.addView(currentRow, -1, rowHeight);
        }

        if (currentRow.getChildCount() > 0 && pairedRows)
            SpacingHelper.instance.applySpacing(currentRow);

        LinearLayout container = new LinearLayout(context);

        View view = this.createItemView(item, container);
        if (view == null) {
            DebugLog.warn("insertViewToLayout(), unable to generate valid button");
            return;
        }

        view.setTag(Integer.toString(index));
        container.setTag(view.getTag());

        boolean restoreBg = false;
        // restoreBg ends true only when a drop listener was attached and the view can be dragged;
        // otherwise the long click below binds the item.
        if (dragEnabled) {
            restoreBg = DragHelper.instance.attachDropListener(container, (dragged, target, deltaX, deltaY) -> {
                // Find out which items were those contending views
                int draggedIndex = NumberParser.INSTANCE.toInt(dragged.getTag());
                int droppedIndex = NumberParser.INSTANCE.toInt(target.getTag());

                if (draggedIndex > items.size() ||
                        droppedIndex > items.size())
                    return;

                if (draggedIndex == droppedIndex) {
                    // Just restore the click handler
                    bindItemView(dragged, items.get(draggedIndex));
                    return;
                }

                // move the dragged item to the drop position
                items.add(droppedIndex, items.remove(draggedIndex));

                // The move above removes and then inserts: [A, B, C, D] with dragged 0 and dropped
                // 2 becomes [B, C, A, D]. Rebuilding before saving renews every tag, since tags
                // hold the list indexes that the move just shifted.
                rebuild();

                // persist changes
                refreshItems();
            });
            restoreBg = restoreBg && DragHelper.instance.canDrag(view);
        }

        if (!restoreBg) {
            // without dragging, a long click binds the item to the view
            view.setOnLongClickListener(clicked -> {
                bindItemView(clicked, item);
                return true;
            });
        }

        if (view.getLayoutParams() == null)
            container.addView(view, new LinearLayout.LayoutParams(-1, rowHeight));
        else
            container.addView(view);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, 1.0f);
        lp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        currentRow.addView(container, lp);

        // A positive span only raises the row height, never lowers it, so the largest span in the
        // row wins.
        if (item.getSpan() > 0) {
            LinearLayout.LayoutParams lpRow = (LinearLayout.LayoutParams) currentRow.getLayoutParams();
            if (lpRow.height < item.getSpan()) {
                lpRow.height = item.getSpan();
                currentRow.requestLayout();
            }
        }

        // Check whether we gathered enough geometrically or this is a manual line break
        int columns = pairedRows ? 1 + (currentRow.getChildCount() - 1) / 2 :
                currentRow.getChildCount();
        // Example with pairedRows and maxColumns 3: the third button makes 5 children, 1 + 4/2 = 3
        // columns, so the row closes. In the else-if branch, index equals currentRowChildCount -
        // 3, so currentRowChildCount - (index + 1) is always 2, and the row closes when at most
        // one column is free; e.g. maxColumns 5 with 4 filled gives 2 > 1.
        if (columns >= maxColumns || manualLineBreak) {
            this.currentRow = null;
        } else if (maxColumns > 2 && index == (currentRowChildCount - 3) &&
                currentRowChildCount - (index + 1) > maxColumns - columns) {
            // force fill-in only if we have too many items still to come. So it would
            // therefore make
            // sense to gather all the remaining items into one row
            this.currentRow = null;
        }
    }

    /**
     * Called on long click when dragging is off or unavailable, and when a button is dropped on
     * itself.
     */
    public abstract void bindItemView(View v, DragItem item);

    /**
     * container is the button's future parent and is not yet in a row; returning null skips the
     * item with a warning.
     */
    @SuppressWarnings("SameReturnValue")
    public abstract View createItemView(DragItem item, LinearLayout container);

    /**
     * An id equal to the value rebuild checks marks a separator, whose label SeparatorView shows;
     * span and newLine shape button rows only.
     */
    public static class DragItem {
        public long id;
        public CharSequence label;
        private int span;
        private boolean newLine;

        public DragItem(long id, CharSequence label) {
            this.id = id;
            this.label = label;
            this.newLine = false;
        }

        public int getSpan() {
            return span;
        }

        @SuppressWarnings("WeakerAccess")
        public DragItem setSpan(int span) {
            this.span = span;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        boolean isNewLine() {
            return newLine;
        }

        @SuppressWarnings("WeakerAccess")
        public DragItem setNewLine(boolean newLine) {
            this.newLine = newLine;
            return this;
        }
    }

    /**
     * Called after each completed drop with the panel's own list, not a copy.
     */
    @SuppressWarnings("WeakerAccess")
    public void refreshItems() {
        saveItems(this.items);
    }
}
