package o;

import android.widget.EditText;

import com.dradenia.android.library.core.R;

import java.util.List;
import java.util.regex.Pattern;
import app.Logger4;

/**
 * Helper class for data validation.
 */
public class InputValidator {

    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

    /**
     * Get trimmed text, show an error for empty input.
     * @param editText source edit text
     * @return trimmed text or null for empty
     */
    public static String getText(EditText editText) {
        return getTrimmedText(editText, true);
    }

    /**
     * Get text and validate.
     * @param editText source edit text
     * @param regEx regular expression to check text
     * @return trimmed text or null for empty or invalid
     */
    public static String getValidText(EditText editText, String regEx) {
        // An empty field gets the empty-value error and returns here, so it never also gets the
        // invalid-value error.
        String ret = getTrimmedText(editText, true);
        if (ret == null) {
            return null;
        }
        if (isValid(ret, regEx)) {
            return ret;
        }

        showInvalidError(editText);
        return null;
    }

    /**
     * Get trimmed text, ignore null.
     * @param editText target edit text
     * @param showErrorMessage if we want to show message for empty input
     * @return trimmed text or null for empty input
     */
    public static String getTrimmedText(EditText editText, boolean showErrorMessage) {
        // String.trim drops whitespace on both ends, so a field of only spaces counts as empty.
        String res = editText.getText().toString().trim();
        if (res.length() == 0) {
            if (showErrorMessage) {
                showEmptyError(editText);
            }
            return null;
        }
        return res;
    }

    /**
     * Get validate double value. NO empty value is allowed.
     * @param editText source text view
     * @param canEqualsZero if zero is a valid value
     * @return double value or NaN for empty or invalid input
     */
    public static double getDouble(EditText editText, boolean canEqualsZero) {
        return getDouble(editText, canEqualsZero, true);
    }

    /**
     * Returns NaN for empty input and for zero when zero is not allowed, so callers test with
     * Double.isNaN rather than comparing values.
     */
    public static double getDouble(EditText editText, boolean canEqualsZero, boolean showMessage) {
        String text = getTrimmedText(editText, showMessage);
        if (text == null) {
            return Double.NaN;
        }
        double res = NumberParser.INSTANCE.parseDouble(text);
        if (res == 0 && !canEqualsZero) {
            if (showMessage) {
                showInvalidError(editText);
            } else {
                // Without a message, a rejected zero clears any earlier error rather than leaving
                // a stale one on the field.
                editText.setError(null);
            }
            return Double.NaN;
        }
        return res;
    }

    public static void showEmptyError(EditText editText) {
        showError(editText, 0);
    }

    public static void showInvalidError(EditText editText) {
        showError(editText, 1);
    }

    private static void showError(EditText editText, int type) {
        setErrorByType(editText, type, "");
    }

    // type: 0 = empty value, 1 = invalid value, 2 = custom message
    private static void setErrorByType(EditText editText, int type, String sp) {
        if (type == 0) {
            editText.setError(StringResources.getString(R.string.field_cannot_be_empty));
        } else if (type == 1) {
            if (editText.getHint() != null) {
                String label = editText.getHint().toString();
                if (label.length() > 0) {
                    editText.setError(StringResources.format(R.string.wrong_item_x, label));
                    return;
                }
            }

            editText.setError(StringResources.getString(R.string.field_value_is_not_valid));
        }
        // Type 2 sets the error only when sp is not blank; a blank custom message leaves the
        // current error untouched.
        if (type == 2 && sp != null && !sp.trim().isEmpty()) {
            editText.setError(sp);
        }
    }

    public static void showErrorRes(EditText editText, int errorResId) {
        setError(editText, StringResources.getString(errorResId));
    }

    public static void setError(EditText editText, CharSequence error) {
        editText.setError(error);
    }

    public static boolean isNotEmpty(CharSequence target) {
        return (target != null && target.length() > 0);
    }

    public static boolean isValid(CharSequence target, String regEx) {
        if (!isNotEmpty(target)) {
            return false;
        }

        // An empty or null pattern is logged and treated as a match, so any non-empty text passes.
        if (!isNotEmpty(regEx)) {
            Logger4.w("Validator", "isValid(" + target + ", " + regEx + "), invalid pattern");
            return true;
        }

        // The pattern is compiled on every call, and matches() needs the whole text to match, not
        // just a part of it.
        return Pattern.compile(regEx).matcher(target).matches();
    }

    @Deprecated
    public static boolean isValidUrl(String s) {
        return isValidUrl(s, true);
    }

    @Deprecated
    public static boolean isValidUrl(String s, boolean requireProtocol) {
        if (!isNotEmpty(s)) {
            return false;
        }

        s = stripPrefix(s);

        return matchesUrl(s, requireProtocol);
    }

    private static boolean matchesUrl(String s, boolean requireProtocol) {
        s = s.toLowerCase().trim();
        if (s.length() < 10) {
            return false;
        }

        if (s.contains(" ")) {
            return false;
        }

        if (s.startsWith("http://")
                || s.startsWith("https://")
                || s.startsWith("www.")
                || s.startsWith("ftp.")) {
            return true;
        }

        if (requireProtocol) {
            return false;
        }

        return s.contains("://");
    }

    // check the arguments
    public static void checkNotNull(Object o, String message) {
        checkArgument(o != null, message);
    }

    public static void checkNotEmpty(List<?> list, String message) {
        checkArgument(list != null && list.size() > 0, message);
    }

    public static void checkNotBlank(String text, String message) {
        checkArgument(text != null && !text.trim().equals(""), message);
    }

    public static void checkArgument(boolean value, String message) {
        // prepare
        String errorMessage = "Received an invalid parameter";
        // A null or blank message falls back to the default text, so the exception always carries
        // a message.
        if (message != null && message.trim().length() > 0) {
            errorMessage = message;
        }

        // do check
        if (!value) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    private static String stripPrefix(String url) {
        String res = url;
        if (url.contains("|")) {
            res = url.substring(url.indexOf("|") + 1);
        }
        return res;
    }

    @Deprecated
    public static boolean isFinite(double value) {
        // False for NaN and both infinities, true for every other value.
        return !(value == Double.POSITIVE_INFINITY || value == Double.NEGATIVE_INFINITY || Double.isNaN(value));
    }
}
