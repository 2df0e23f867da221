package o;

import android.text.TextUtils;
import android.widget.EditText;

import com.dradenia.locus.core.R;

/**
 * Checks of the values typed or chosen in a form.
 */
public class Validator {

    /** The checks, for callers that reach them as an instance. */
    public static final Validator instance = new Validator();

    /**
     * {@code true} when {@code value}, a reading of a sensor (a speed, a cadence), is known: not
     * negative (the sensor values hold -1 before their first reading).
     */
    public boolean isValid(Number value) {
        return value != null && value.doubleValue() >= 0;
    }

    /**
     * {@code true} when {@code path} names a file (is not empty).
     */
    public static boolean isValidPath(String path) {
        return PathUtils.INSTANCE.isValidPath(path);
    }

    /**
     * Mark the value of {@code field} as invalid and move the focus to it.
     */
    public static void showError(EditText field) {
        field.setError(ResourceHelper.getString(R.string.invalid_value));
        field.requestFocus();
    }

    /**
     * Text typed in {@code field}, or its hint when nothing is typed.
     */
    public static String getTextOrDefault(EditText field) {
        String text = field.getText().toString().trim();
        if (TextUtils.isEmpty(text) && field.getHint() != null) {
            return field.getHint().toString();
        }
        return text;
    }
}
