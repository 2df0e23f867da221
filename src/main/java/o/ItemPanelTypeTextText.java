/*
 * Builds a titled panel row that shows one text value, with an optional right-hand button that
 * stays hidden until a caller gives it an icon and a click listener. The constructor looks up the
 * value view and the button in the container before it calls the parent's initialize, and it sets
 * the title only afterwards. A failure in initialize is logged and rethrown as
 * InvalidParameterException. In NORMAL mode the panel is shown only when the value has text, and
 * in EDIT mode it is always hidden.
 */
package o;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.android.library.core.R;

import java.security.InvalidParameterException;
import app.Logger4;

/**
 * Item panel that displays a text value with an optional button on the right side.
 */
public class ItemPanelTypeTextText extends ItemPanel {
    public final TextView valueView;
    private final ImageButton rightButton;

    public ItemPanelTypeTextText(LayoutInflater inflater, CharSequence title, CharSequence value) {
        // Inflates with a null parent, so the layout is not attached to any view group here.
        this((LinearLayout) inflater.inflate(R.layout.view_item_panel_type_text_text, null), title, value);
    }

    public ItemPanelTypeTextText(LinearLayout container, CharSequence title, CharSequence value) {
        // build view
        valueView = container.findViewById(R.id.text_view_value);
        // Lets links inside the value text respond to taps.
        valueView.setMovementMethod(LinkMovementMethod.getInstance());
        setValue(value);

        // build button
        rightButton = container.findViewById(R.id.image_button_right);
        // The layout may have no right button; the field then stays null, and setRightButton only
        // logs a warning.
        if (rightButton != null) {
            rightButton.setImageResource(R.drawable.ic_question_circle);
            rightButton.setVisibility(View.GONE);
        }

        // initialize parent panel (requires previous attributes to be defined)
        try {
            initialize(container);
        } catch (Exception e) {
            Logger4.e(e, "ItemPanelTypeTextText", "initialize()");
            throw new InvalidParameterException(e.getMessage());
        }

        // action after parent initialization
        setTitle(title);
    }

    public void setValue(final CharSequence value) {
        CharSequence _value = value;
        // A null value is shown as an empty string, so the view never receives null.
        if (value == null)
            _value = "";
        valueView.setText(_value);
    }

    public void copyValue() {
        Clipboard.copyText(valueView, valueView.getText());
    }

    public void setRightButton(int identifier, View.OnClickListener listener) {
        if (rightButton == null) {
            Logger4.w("ItemPanelTypeTextText", "setRightButton(" + identifier + ", " + listener + "), button is not correctly initialized");
            return;
        }

        Icons.instance.resource(identifier).into(rightButton);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMode(Mode editMode) {
        switch (editMode) {
            case NORMAL:
                if (Validator.hasText(valueView.getText())) {
                    setPanelVisibility(View.VISIBLE);
                } else {
                    setPanelVisibility(View.GONE);
                }
                break;

            // The panel is hidden in EDIT mode whatever the value holds.
            case EDIT:
                setPanelVisibility(View.GONE);
                break;
        }
    }
}
