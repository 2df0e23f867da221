package o;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The contact parameters of a point (GUESS: phone 60, email 61, web page 62), in the layout
 * {@code R.id.linear_layout_cont_contacts} of a container: shown as rows, or edited in fields.
 */
public class ParamsGroup {

    private static final int[] KEYS = {60, 61, 62};
    private static final int[] TITLES = {R.string.phone, R.string.email, R.string.web};

    private final EditText[] fields = new EditText[KEYS.length];
    private Function0<Unit> listener;

    public ParamsGroup(ProfileRecord point, View container, boolean editable) {
        LinearLayout layout = container.findViewById(R.id.linear_layout_cont_contacts);
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        for (int i = 0; i < KEYS.length; i++) {
            String value = point.getParameter(KEYS[i]);
            if (editable) {
                EditText field = new EditText(layout.getContext());
                field.setHint(TITLES[i]);
                field.setText(value == null ? "" : value);
                field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (listener != null) {
                            listener.invoke();
                        }
                    }
                });
                fields[i] = field;
                layout.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (value != null && value.length() > 0) {
                InfoRow row = new InfoRow(LayoutInflater.from(layout.getContext()),
                        layout.getContext().getString(TITLES[i]), value);
                layout.addView(row.getView());
            }
        }
    }

    /** Called on each change of an edited field. */
    public void setListener(Function0<Unit> listener) {
        this.listener = listener;
    }

    /**
     * Writes the edited values into {@code point}.
     *
     * @return whether the values are valid (always)
     */
    public boolean validate(ProfileRecord point, boolean save) {
        for (int i = 0; i < KEYS.length; i++) {
            if (fields[i] != null) {
                point.setParameter(KEYS[i], fields[i].getText().toString().trim());
            }
        }
        return true;
    }
}
