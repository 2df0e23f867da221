package o;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of a detail screen's table ({@link DetailScreen}): a label and its text. */
public class LabeledTextRow {

    private final LinearLayout view;
    private final TextView value;
    private final CharSequence text;

    public LabeledTextRow(LayoutInflater inflater, CharSequence label, CharSequence text) {
        this.text = text;
        view = new LinearLayout(inflater.getContext());
        TextView labelView = TextViewFactory.INSTANCE.create(inflater.getContext());
        labelView.setText(label);
        value = TextViewFactory.INSTANCE.create(inflater.getContext());
        view.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        view.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The row's view. */
    public View write() {
        return view;
    }

    /** The view of the row's text. */
    public TextView getTvValue() {
        return value;
    }

    /** Puts the text into the row's view. */
    public void read() {
        value.setText(text);
    }
}
