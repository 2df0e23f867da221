package o;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dradenia.android.library.core.R;

/**
 * Provide attached logic for element with simple 2 lines and toggle
 * switch.
 */
public class TogglePanel {

	/**
	 * Absolute panel.
	 */
	private final View panel;

	/**
	 * Top description text view.
	 */
	private final TextView topText;

	/**
	 * Bottom description text view.
	 */
	private final TextView bottomText;

	/**
	 * Toggle switch.
	 */
	private final CompoundButton toggleSwitch;

	/**
	 * Constructor.
	 * @param root top view layout
	 */
	public TogglePanel(View root) {
		// search for views
		panel = root.findViewWithTag("panel_simple_toggle");
		// The root must contain a view tagged panel_simple_toggle that holds these three IDs with
		// matching view types, or these lookups and casts fail during construction.
		topText = panel.findViewById(R.id.text_view_top);
		bottomText = panel.findViewById(R.id.text_view_bottom);
		toggleSwitch = panel.findViewById(R.id.view_toggle_switch_button);

		// set default params
		setTopText(R.string.enable);
		// An empty bottom text hides that line, so a new panel shows only the top text until the
		// bottom text is given content.
		setBottomText("");
	}

	/**
	 * @return toggle button
	 */
	public CompoundButton getToggleSwitch() {
		return toggleSwitch;
	}

	/**
	 * Set given top text into top text view.
	 * @param resId resource ID
	 */
	public void setTopText(int resId) {
		setTopText(ResourceUtils.getString(resId));
	}

	/**
	 * Set given top text into top text view.
	 * @param text top text to set
	 */
	public void setTopText(CharSequence text) {
		// Null is turned into empty text so the view never receives null.
		if (text == null) {
			text = "";
		}
		topText.setText(text);
	}

	/**
	 * Set given bottom text into bottom text view.
	 * @param text bottom text to set
	 */
	public void setBottomText(CharSequence text) {
		if (text == null) {
			text = "";
		}
		// Empty text only hides the view; the previous text stays set on it, just not shown.
		if (StringUtils.isNotEmpty(text)) {
			bottomText.setText(text);
			bottomText.setVisibility(View.VISIBLE);
		} else {
			bottomText.setVisibility(View.GONE);
		}
	}

	/**
	 * Center all texts in the panel.
	 */
	public void centerTexts() {
		// make text centred and top text bold
		topText.setGravity(Gravity.CENTER);
		// Only the top line is made bold; the bottom line keeps its typeface.
		topText.setTypeface(Typeface.DEFAULT_BOLD);
		bottomText.setGravity(Gravity.CENTER);
	}

	/**
	 * Apply typical padding around panel.
	 */
	public void applyPadding() {
		// Only bottom padding is set, and this overwrites any padding the panel had on its other
		// three sides.
		panel.setPadding(0, 0, 0,
				ResourceUtils.getDimensionPx(R.dimen.component_padding_half));
	}

	/**
	 * Apply layout effects to the panel.
	 */
	public void applyLayout() {
		centerTexts();
		applyPadding();
	}

	/**
	 * @return <b>true</b> if toggle button is checked
	 */
	public boolean isChecked() {
		return toggleSwitch.isChecked();
	}

	/**
	 * Check/uncheck toggle button.
	 * @param checked if <b>true</b>, button will be checked
	 */
	public void setChecked(boolean checked) {
		toggleSwitch.setChecked(checked);
	}

	/**
	 * Set specified toggle button change listener.
	 * @param listener new listener
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		toggleSwitch.setOnCheckedChangeListener(listener);
	}

	/**
	 * Enable/disable toggle switch of the panel.
	 * @param enabled <b>true</b> if toggle switch is enabled
	 */
	public void setEnabled(boolean enabled) {
		// The panel is always set enabled; only the switch follows the argument.
		UiUtils.INSTANCE.setEnabled(panel, true);
		toggleSwitch.setEnabled(enabled);
	}

	/**
	 * Set alpha for panel.
	 * @param alpha new alpha value
	 */
	public void setAlpha(float alpha) {
		AlphaUtils.setAlpha(panel, alpha);
	}

	/**
	 * @return panel visibility
	 */
	public int getVisibility() {
		return panel.getVisibility();
	}

	/**
	 * @param visibility new visibility state
	 */
	public void setVisibility(int visibility) {
		panel.setVisibility(visibility);
	}


}
