package o;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * One block of a settings screen, built in code: an engine table, a status table and a body,
 * each under its own {@link RowTitle}. Subclasses fill the parts; {@link #addTableRow} adds a line
 * to a table.
 */
public abstract class SettingsRow {

    /** Hide the header parts the row does not use; by default nothing is hidden. */
    public void hide(RowTitle rowTitle, BigImagePanel bigImagePanel) {
    }

    /** Fill the first table. */
    public void bindEngineRow(RowTitle rowTitle, TableLayout tableLayout) {
    }

    /** Fill the status table. */
    public void bindStatusRow(RowTitle rowTitle, TableLayout tableLayout) {
    }

    /** View under the last title, or null. */
    public View buildBody(RowTitle rowTitle) {
        return null;
    }

    /** Build the whole block. */
    public View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 8);
        root.setPadding(pad, pad, pad, pad);

        RowTitle engineTitle = new RowTitle(context);
        TableLayout engineTable = newTable(context);
        root.addView(engineTitle);
        root.addView(engineTable);
        bindEngineRow(engineTitle, engineTable);

        RowTitle statusTitle = new RowTitle(context);
        TableLayout statusTable = newTable(context);
        root.addView(statusTitle);
        root.addView(statusTable);
        bindStatusRow(statusTitle, statusTable);

        RowTitle bodyTitle = new RowTitle(context);
        root.addView(bodyTitle);
        View body = buildBody(bodyTitle);
        if (body != null) {
            root.addView(body);
        }
        return root;
    }

    /** Line with a single text in [color]. */
    protected void addTableRow(Context context, TableLayout parent, String text, int color) {
        TextView tv = newText(context, text);
        tv.setTextColor(color);
        TableRow row = new TableRow(context);
        row.addView(tv);
        parent.addView(row);
    }

    /** Line with a label and its value. */
    protected void addTableRow(Context context, TableLayout parent, String label, String value) {
        addTableRow(context, parent, label, newText(context, value));
    }

    /** Line with a label and a view. */
    protected void addTableRow(Context context, TableLayout parent, String label, View view) {
        TableRow row = new TableRow(context);
        row.addView(newText(context, label));
        row.addView(view);
        parent.addView(row);
    }

    private static TableLayout newTable(Context context) {
        TableLayout table = new TableLayout(context);
        table.setColumnStretchable(1, true);
        table.setColumnShrinkable(1, true);
        return table;
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        int pad = dp(context, 4);
        tv.setPadding(pad, pad, pad * 2, pad);
        tv.setText(text);
        return tv;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
