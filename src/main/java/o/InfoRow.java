package o;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of a key and its value (a point's parameter, an opening time). */
public class InfoRow {

    private final LinearLayout view;
    private final TextView valueView;

    /** A new row, not yet placed in a layout (see {@link #getView()}). */
    public InfoRow(LayoutInflater inflater, CharSequence key, CharSequence value) {
        view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        TextView keyView = new TextView(inflater.getContext());
        keyView.setText(key);
        valueView = new TextView(inflater.getContext());
        valueView.setText(value);
        valueView.setPadding(pad, 0, 0, 0);
        view.addView(keyView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        view.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The row shown in {@code layout} (its content replaced). */
    public InfoRow(LinearLayout layout, CharSequence key, CharSequence value) {
        this(LayoutInflater.from(layout.getContext()), key, value);
        layout.removeAllViews();
        layout.addView(view);
    }

    public View getView() {
        return view;
    }

    public void setVisibility(int visibility) {
        ViewGroup parent = (ViewGroup) view.getParent();
        (parent != null ? parent : view).setVisibility(visibility);
    }
}
