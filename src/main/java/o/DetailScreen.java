/*
 * Builds a detail screen by inflating view_detail_screen and filling its slots in a fixed order:
 * header, overview with a BigImagePanel, extra block 1, table section 1, extra block 2, table
 * section 2, table section 3, then description. Subclasses must implement the three bind methods
 * and may override the extra and description getters, where returning null hides that slot. The
 * static add helpers append full-width rows to a TableLayout and share the static dividerPending
 * flag: when it is true, the next row first gets a divider and the flag is cleared.
 */
package o;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradenia.locus.core.R;

public abstract class DetailScreen {
    /**
     * Static, so every screen shares it; bindViews clears it before each slot so a divider left
     * pending in one section is not drawn at the top of the next.
     */
    private static boolean dividerPending = false;
    /**
     * Set during bindViews and null until then.
     */
    private BigImagePanel bigImagePanel;

    private View getHeaderView() {
        return null;
    }

    public View getDescriptionView(SubheaderView subheader) {
        return null;
    }

    public View getExtra1View() {
        return null;
    }

    public View getExtra2View() {
        return null;
    }

    /**
     * Inflates the same layout as inflate but binds nothing and needs no instance.
     */
    public static View createView(BaseActivity activity) {
        return View.inflate(activity, R.layout.view_detail_screen, null);
    }

    public ViewGroup inflate(Context context) {
        // Uses the context itself when it is a HostActivity, otherwise the top activity from
        // ActivityHelper, which must then be a HostActivity or the cast throws ClassCastException.
        HostActivity activity = context instanceof HostActivity ? (HostActivity) context : (HostActivity) ActivityHelper.getTopActivity();
        ViewGroup root = (ViewGroup) View.inflate(context, R.layout.view_detail_screen, null);
        bindViews(activity, root);
        return root;
    }

    public void bindViews(HostActivity activity, ViewGroup detailScreen) {
        LinearLayout content = detailScreen.findViewById(R.id.linear_layout_detail_content);
        dividerPending = false;
        View headerView = getHeaderView();
        if (headerView != null) {
            // Index 0 puts the header above every other child of the content list; -1 and -2 are
            // MATCH_PARENT width and WRAP_CONTENT height.
            content.addView(headerView, 0, new ViewGroup.LayoutParams(-1, -2));
        }
        SubheaderView overviewHeader = detailScreen.findViewById(R.id.subheader_overview);
        // Stored before bindOverview runs so getBigImagePanel already returns this panel if the
        // subclass calls it while binding.
        BigImagePanel bigImagePanel = new BigImagePanel(activity, detailScreen);
        this.bigImagePanel = bigImagePanel;
        bindOverview(overviewHeader, bigImagePanel);
        dividerPending = false;
        View extra1View = getExtra1View();
        LinearLayout linear = detailScreen.findViewById(R.id.linear_layout_extra1);
        // A null extra view hides the whole container rather than leaving an empty LinearLayout.
        if (extra1View == null) {
            linear.setVisibility(View.GONE);
        } else {
            linear.addView(extra1View, new ViewGroup.LayoutParams(-1, -2));
        }
        dividerPending = false;
        bindSection1((SubheaderView) detailScreen.findViewById(R.id.subheader_section_1), (TableLayout) detailScreen.findViewById(R.id.table_layout_section_1));
        dividerPending = false;
        View extra2View = getExtra2View();
        LinearLayout linear2 = detailScreen.findViewById(R.id.linear_layout_extra2);
        if (extra2View == null) {
            linear2.setVisibility(View.GONE);
        } else {
            linear2.addView(extra2View, new ViewGroup.LayoutParams(-1, -2));
        }
        dividerPending = false;
        bindSection2((SubheaderView) detailScreen.findViewById(R.id.subheader_section_2), (TableLayout) detailScreen.findViewById(R.id.table_layout_section_2));
        dividerPending = false;
        // The third section is never bound here; it goes to hideSection, which hides both views
        // unless a subclass overrides it.
        hideSection((SubheaderView) detailScreen.findViewById(R.id.subheader_section_3), (TableLayout) detailScreen.findViewById(R.id.table_layout_section_3));
        dividerPending = false;
        SubheaderView section = detailScreen.findViewById(R.id.subheader_description);
        // The subheader is passed in so the subclass can use it; null hides it, otherwise the view
        // becomes the last child of linear_layout_detail_content.
        View descriptionView = getDescriptionView(section);
        if (descriptionView == null) {
            section.setVisibility(View.GONE);
        } else {
            content.addView(descriptionView, new ViewGroup.LayoutParams(-1, -2));
        }
    }

    public BigImagePanel getBigImagePanel() {
        return this.bigImagePanel;
    }

    public void hideSection(SubheaderView subheader, TableLayout tableLayout) {
        subheader.setVisibility(View.GONE);
        tableLayout.setVisibility(View.GONE);
    }

    protected static void addDivider(Context context, TableLayout layout) {
        // Cleared first so the addRowWithHeight call below sees false and does not call back into
        // addDivider again and again.
        dividerPending = false;
        ImageView view = new ImageView(context);
        view.setBackgroundResource(R.drawable.var_divider_hor);
        // Height 1 is used as the row's layout height instead of the WRAP_CONTENT that addRow
        // passes.
        addRowWithHeight(context, layout, view, 1);
    }

    public static void addTitle(Context context, TableLayout layout, CharSequence charSequence, int color) {
        // The divider check runs before the text is validated, so a pending divider is added even
        // when the title is then skipped.
        if (dividerPending) {
            addDivider(context, layout);
        }
        // A null layout or empty text adds no row; color is a packed color int passed straight to
        // setTextColor.
        if (layout != null && charSequence != null && charSequence.length() != 0) {
            TextView textView = TextViewFactory.INSTANCE.create(context);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText(charSequence);
            textView.setTextSize(14.0f);
            textView.setTextColor(color);
            textView.setGravity(Gravity.CENTER);
            addRow(context, layout, textView);
        }
    }

    public static void addRow(Context context, TableLayout layout, View rowView) {
        addRowWithHeight(context, layout, rowView, -2);
    }

    private static void addRowWithHeight(Context context, TableLayout layout, View rowView, int height) {
        if (dividerPending) {
            addDivider(context, layout);
        }
        TableRow tableRow = new TableRow(context);
        // Every row view gets its minimum height from access$300.read(32.0f), whatever its
        // content.
        rowView.setMinimumHeight((int) access$300.read(32.0f));
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(-1, height);
        // Span 2 makes the single child cover both columns of the table.
        layoutParams.span = 2;
        tableRow.addView(rowView, layoutParams);
        // The two -1 values are MATCH_PARENT width and height for the row inside the table.
        layout.addView(tableRow, -1, -1);
    }

    public static void addLabeledView(Context context, TableLayout layout, CharSequence labeledHeader, View rowView) {
        // Passes -1 as the default align on to LabeledViewRow.
        addLabeledView(context, layout, labeledHeader, rowView, -1);
    }

    public static void addButton(Context context, TableLayout layout, CharSequence labeledHeader, CharSequence charSequence, Runnable runnable) {
        FrameLayout buttonHolder = new FrameLayout(context);
        // Inflated with buttonHolder as parent but not attached, so it gets FrameLayout layout
        // params, then added to the holder by hand.
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.view_button_outlined, buttonHolder, false);
        button.setText(charSequence);
        button.setOnClickListener(view -> runnable.run());
        buttonHolder.addView(button);
        // If labeledHeader is empty, addLabeledView adds nothing and the button is never shown;
        // runnable runs only on click.
        addLabeledView(context, layout, labeledHeader, buttonHolder);
    }

    public static void addLabeledView(Context context, TableLayout layout, CharSequence labeledHeader, View rowView, int align) {
        if (dividerPending) {
            addDivider(context, layout);
        }
        // The row is skipped for a null layout, empty label or null view, but only after any
        // pending divider has been added.
        if (layout != null && !TextUtils.isEmpty(labeledHeader) && rowView != null) {
            addRow(context, layout, new LabeledViewRow(LayoutInflater.from(context), labeledHeader, rowView, align).write());
        }
    }

    public static LabeledTextRow addChannel(Context context, TableLayout layout, CharSequence labeledHeader, CharSequence charSequence) {
        // Refreshes by default.
        return addChannel(context, layout, labeledHeader, charSequence, true);
    }

    public static LabeledTextRow addChannel(Context context, TableLayout layout, CharSequence labeledHeader, CharSequence charSequence, boolean refresh) {
        // Unlike addTitle, inputs are checked before the divider, so a null layout or empty label
        // or text adds nothing at all and returns null.
        if (layout != null && !TextUtils.isEmpty(labeledHeader) && !TextUtils.isEmpty(charSequence)) {
            if (dividerPending) {
                addDivider(context, layout);
            }
            LabeledTextRow messageChannel = new LabeledTextRow(LayoutInflater.from(context), labeledHeader, charSequence);
            addRow(context, layout, messageChannel.write());
            // read() runs only after the row is in the table; pass refresh false to skip it.
            if (refresh) {
                messageChannel.read();
            }
            return messageChannel;
        }
        return null;
    }

    /**
     * Called after the header is placed and with the panel already stored in bigImagePanel.
     */
    public abstract void bindOverview(SubheaderView subheader, BigImagePanel bigImagePanel);

    public abstract void bindSection2(SubheaderView subheader, TableLayout tableLayout);

    public abstract void bindSection1(SubheaderView subheader, TableLayout tableLayout);
}
