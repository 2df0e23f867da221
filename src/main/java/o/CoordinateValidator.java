package o;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;
import app.Logger4;

/**
 * Validation helpers for input fields.
 */
public class CoordinateValidator extends BaseValidator {

    /**
     * Standard TAG for logger.
     */
    private static final String TAG = "Validator";

    /**
     * Check for valid input coordinate in specified text field. If the text is not valid
     * object, it is marked invalid.
     *
     * @param etCoord view that should contain input coordinate
     * @return valid coordinate or {@code 0.0} if token is not valid
     */
    static public double getCoordinates(EditText etCoord) {
        String coo = getText(etCoord, true);
        // Null text returns 0.0 without marking the field invalid.
        if (coo == null) {
            return 0.0;
        }

        // validate input
        double val = 0.0;
        try {
            val = CoordinateFormatter2.INSTANCE.parse(coo);
        } catch (Exception e) {
            Logger4.w(e, TAG, "getTextCoordinates(), coo:" + coo);
        }
        // 0.0 doubles as the failure value. A parse failure and a coordinate that parses to
        // exactly 0.0 are both marked invalid.
        if (val == 0.0) {
            markInvalid(etCoord);
        }
        return val;
    }

    /**
     * Add text change listener that allows to add '-' after 4 chars.
     *
     * @param editText current input field
     */
    static public void addCoordinateMask(final EditText editText) {
        // add formatting
        editText.addTextChangedListener(new TextWatcher() {
            boolean updating = false;
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit is kept so that afterTextChanged can tell typing from
                // deleting.
                previousText = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag stops that nested call from
                // reformatting.
                if (updating) {
                    return;
                }
                updating = true;

                // a) change input to uppercase
                String currentText = s.toString().toUpperCase();
                // Null here means "no change needed". Any non-null value is written back to the
                // field below.
                currentText = (!currentText.equals(s.toString()))?(currentText):(null);

                // b) add '-' after 4th position
                if (s.length() > previousText.length()) {
                    // The dash is added only when typing grows the text to exactly 4 characters,
                    // e.g. "ABCD" becomes "ABCD-". Deleting back to 4 characters does not add it
                    // again, and text pasted past 4 characters gets no dash.
                    if (s.length() == 4) {
                        currentText = (currentText != null)?(currentText):(s.toString());
                        currentText += "-";
                    }
                }

                // in case of any change - update text field content
                if (currentText != null) {
                    editText.setText(currentText);
                    // setText resets the cursor, so it is moved back to the end.
                    editText.setSelection(currentText.length());
                }

                // c) validate input pattern and eventually change text color
                Pattern pattern =  Pattern.compile("^[a-zA-Z\\d]{4}-[a-zA-Z\\d]{4}$");
                // The valid shape is 9 characters: 4 letters or digits, a dash, then 4 more, e.g.
                // "AB12-CD34".
                if (!pattern.matcher(s).matches()) {
                    editText.setTextColor(ThemeColors.INSTANCE.error());
                } else {
                    editText.setTextColor(ThemeColors.INSTANCE.getTextColor());
                }

                updating = false;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    /** {@code true} when {@code text} holds at least one character (as StringUtils.isNotEmpty). */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
