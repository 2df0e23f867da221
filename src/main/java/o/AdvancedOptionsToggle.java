package o;

import android.view.View;
import android.widget.Button;

import com.dradenia.locus.core.R;

/**
 * Helper class for building and managing toggle button between basic
 * and advanced options views.
 */
public class AdvancedOptionsToggle {

    /**
     * Toggle listener (respond to "state" changed.
     */
    private final OnToggleListener listener;

    /**
     * Element key, to recognize if we need to show advanced options.
     */
    private final String key;

    /**
     * Button itself.
     */
    private final Button button;

    /**
     * Text label that shows if displaying basic options.
     */
    private int basicLabelResId = R.string.show_basic_options;

    /**
     * Text label that shows if displaying advanced options.
     */
    private int advancedLabelResId = R.string.show_advanced_options;

    /**
	 * Constructor.
	 * <p>
	 * Button ID is always <b>R.id.button_advanced_options</b> !
	 *
	 * @param view a layout that contains the toggle button
	 * @param key key that is used for advance options identification
	 * @param listener listener to calling action
     */
    public AdvancedOptionsToggle(final View view, String key, OnToggleListener listener) {
        // Mode 0 keeps the button visible.
        this(view, 0, key, listener);
    }

    /**
     * Constructor.
     *
     * @param view a layout that contains the toggle button
     * @param visibilityMode visibility mode of toggle button
     * @param key key that is used for advance options identification
     * @param listener listener to calling action
     */
    public AdvancedOptionsToggle(final View view, int visibilityMode, String key, OnToggleListener listener) {
        // The listener and key are set before setVisibilityMode below, because that call already
        // reads the key and calls the listener with executeListener false.
        this.listener = listener;
        this.key = key;
        // The layout must contain R.id.button_advanced_options, or setting the click listener
        // fails with a NullPointerException.
        this.button = view.findViewById(R.id.button_advanced_options);

        // add on click listeners
        this.button.setOnClickListener(v -> {
            // change state
            applyState(!readState(AdvancedOptionsToggle.this.key), true);
        });

        // set visibility mode
        setVisibilityMode(visibilityMode, false);
    }

    ////////////////////////////////////////////////////
    // BUTTON VISIBILITY
    ////////////////////////////////////////////////////

    /**
     * Set visibilityMode of "toggle button".
     *
     * @param visibilityMode visibility mode
     * @param executeListener if execute listener call
     */
    public void setVisibilityMode(
            int visibilityMode,
            boolean executeListener) {
        // apply state
        applyState(
                readState(key),
                executeListener);

        // apply button
        if (visibilityMode == 0) {
            // Mode 0 shows and 3 hides the button. Any other mode leaves visibility as it is, but
            // the stored state is still reapplied and the listener still called.
            button.setVisibility(View.VISIBLE);
        } else if (visibilityMode == 3) {
            button.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////////////////
    // BUTTON STATE
    ////////////////////////////////////////////////////

    /**
     * Show or hide advanced controls.
     *
     * @param showAdvancedOptions if advanced controls are visible
     * @param executeListener if execute listener call
     */
    public void applyState(boolean showAdvancedOptions, boolean executeListener) {
        // store performed change
        AppSettings.instance.putBoolean(keyFor(key), showAdvancedOptions);

        // apply button state
        updateLabel(showAdvancedOptions);

        // call listener
        listener.onToggled(showAdvancedOptions, executeListener);
    }

    ////////////////////////////////////////////////////
    // LABELS HANDLING
    ////////////////////////////////////////////////////

    /**
     * Set labels for button, for swicher between normal and advanced
     * settings. By default are used labels:
     * R.string.show_basic_options and
     * R.string.show_advanced_options.
     *
     * @param basicId ID of text which will be used if displayed basic options.
     * @param advancedId ID of text which will be used if displayed advanced controls.
     */
    public void setLabels(int basicId, int advancedId) {
        this.basicLabelResId = basicId;
        this.advancedLabelResId = advancedId;
        // Refreshes the text at once for the stored state without calling the listener.
        updateLabel(readState(this.key));
    }

    /**
     * Update label on toggle button based on requested state.
     *
     * @param showAdvancedOptions required button state
     */
    private void updateLabel(boolean showAdvancedOptions) {
        // The label names the other view: while advanced options show, the button offers basic
        // ones with an up arrow.
        if (showAdvancedOptions) {
            // currently showing advanced controls
            button.setText(basicLabelResId);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_simple_up, 0);
        } else {
            // currently showing basic controls
            button.setText(advancedLabelResId);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_simple_down, 0);
        }
    }

    public boolean isChecked() {
        // Reflects the stored preference, not the button itself.
        return readState(key);
    }

    public static boolean readState(String key) {
        // Defaults to false, so a key never toggled shows basic options.
        return AppSettings.instance.getBoolean(keyFor(key), false);
    }

    ////////////////////////////////////////////////////
    // UTILITY METHODS
    ////////////////////////////////////////////////////

    private static String keyFor(String key) {
        // Key "route" is stored as "KEY_B_route_ADVANCED", and a null key as
        // "KEY_B_null_ADVANCED". Toggles sharing a key share one state.
        return "KEY_B_" + key + "_ADVANCED";
    }

    ////////////////////////////////////////////////////
    // INNER LISTENER
    ////////////////////////////////////////////////////

    /**
     * Listener for changes of the toggle state.
     */
    public interface OnToggleListener {

        /**
         * Listen if state at toggle button has been changed.
         *
         * @param isChecked new button state
         * @param executeListener if execute calling listener
         */
        void onToggled(boolean isChecked, boolean executeListener);
    }
}
