package o;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.R;

import java.security.InvalidParameterException;
import app.Logger4;

/**
 * Generic class for item panel, where parameter can be TextView and optional any other component.
 *
 */
public class ItemPanelTypeTextView extends ItemPanelBase {

    private final LinearLayout valueContainer;

    /**
     * Constructor for parameter TextView.
     *
     * @param inflater        inflater for poping view
     * @param title           title of panel item
     * @param width           width of the optional view
     */
    public ItemPanelTypeTextView(LayoutInflater inflater, CharSequence title, View view, int width) {
        // Inflated without a parent, so the layout's root params are not applied here.
        this((LinearLayout) inflater.inflate(R.layout.view_item_panel_type_text_view, null), title,
                view, width);
    }

    private ItemPanelTypeTextView(LinearLayout content, CharSequence title, View view, int width) {
        // Create internal variables
        valueContainer = (LinearLayout) content.findViewById(R.id.linear_layout_value);

        addPanelView(view, width);

        // Initialize structure
        try {
            initLayout(content);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "ItemPanelTypeTextView", "initialize()");
            // The original exception is reduced to its message, so the cause and its stack are
            // lost.
            throw new InvalidParameterException(e.getMessage());
        }
        setTitle(title);
    }

    private void addPanelView(View view, int width) {
        // Without a view the container stays empty, and NORMAL mode then hides the panel.
        if (view == null) {
            return;
        }
        // The container is disabled whenever a view is added.
        ViewHelper.DEFAULT.setEnabledState(valueContainer, false);
        valueContainer.addView(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set panel item mode.
     *
     */
    @Override
    public void setMode(Mode mode) {
        // Visible only in NORMAL mode with content. EDIT mode always hides the panel.
        switch (mode) {
            case NORMAL:
                if (valueContainer.getChildCount() == 0) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
                break;
            case EDIT:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
