package o;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of a detail screen's table ({@link DetailScreen}): a label and a view, aligned by a gravity (-1 for the default). */
public class LabeledViewRow {

    private final LinearLayout view;

    public LabeledViewRow(LayoutInflater inflater, CharSequence label, View content, int align) {
        view = new LinearLayout(inflater.getContext());
        TextView labelView = TextViewFactory.INSTANCE.create(inflater.getContext());
        labelView.setText(label);
        view.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.gravity = align == -1 ? Gravity.CENTER_VERTICAL : align;
        view.addView(content, params);
    }

    public View write() {
        return view;
    }
}
