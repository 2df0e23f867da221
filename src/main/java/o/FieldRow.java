package o;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled text field placed in a container of a layout: its title above, the edited value below.
 */
public class FieldRow {

    private TextView titleView;
    private EditText editText;

    /**
     * Builds the row in {@code layout} with {@code value} as its text.
     *
     * @param multiLine whether the field takes more lines
     */
    protected void init(ViewGroup layout, String value, boolean multiLine) {
        LinearLayout row = new LinearLayout(layout.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(layout.getContext());
        editText = new EditText(layout.getContext());
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        editText.setText(value);
        row.addView(titleView);
        row.addView(editText);
        layout.removeAllViews();
        layout.addView(row);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
