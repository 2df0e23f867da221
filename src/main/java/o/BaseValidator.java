package o;

import android.widget.EditText;

/**
 * Checks of input values: texts of input fields and numbers.
 */
public class BaseValidator {

    /**
     * Text of the input field, trimmed; {@code null} when there is none. With
     * {@code markIfEmpty}, an empty field is marked invalid.
     */
    public static String getText(EditText editText, boolean markIfEmpty) {
        if (editText == null) {
            return null;
        }
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (text.length() == 0) {
            if (markIfEmpty) {
                markInvalid(editText);
            }
            return null;
        }
        return text;
    }

    /**
     * Marks the input field as holding an invalid value.
     */
    public static void markInvalid(EditText editText) {
        editText.setError("!");
    }

    /**
     * A number is valid when it is finite: neither NaN nor infinite.
     */
    public static boolean isValid(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * A text is not empty when it is not {@code null} and has at least one character.
     */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
