/*
 * Abstract dialog base that builds shared text, colour, width, padding and margin controls from a
 * LayoutState and copies their values back. bindViews must run before writeState, because
 * bindViews creates every control that writeState reads. Each slider, the size-mode radio pair and
 * the filter listener call onChanged, which a subclass supplies, whenever the user edits
 * something. writeState then pushes all values into a state and enables only the width slider that
 * matches the chosen mode.
 */
package o;

import android.view.View;
import android.widget.RadioButton;

import com.dradenia.locus.core.R;

public abstract class SizeEditorBase extends BaseDialogFragment implements ChangeNotifier, NumberSlider.ValueChangeListener {
    private ColorBinding textColorBinding;
    private NumberSlider marginSlider;
    private ColorBinding backgroundColorBinding;
    private NumberSlider widthWeightSlider;
    private NumberSlider textSizeBinding;
    private GeomTypeGroup sizeModeGroup;
    private NumberSlider widthAbsoluteSlider;
    private NumberSlider paddingSlider;

    protected void bindViews(View v, LayoutState state) {
        textSizeBinding = new NumberSlider(v.findViewById(R.id.linear_layout_text_size));
        // Text size runs from 6 to 128 in whole steps of 1 and starts at the state's current size.
        textSizeBinding.configure(6.0, 128.0, 1.0, state.getTextSize(), NumberSlider.ValueType.INTEGER);
        textSizeBinding.setListener(this);
        textColorBinding = ViewHelper.bind(this, v, R.id.color_picker_text_color, state.getTextColor());
        backgroundColorBinding = ViewHelper.bind(this, v, R.id.color_picker_bg_color, state.getBackgroundColor());
        HeaderTextView header = v.findViewById(R.id.subheader_shape_and_size);
        header.setText(ResourceHelper.getString(R.string.shape_and_size) + " (" + ResourceHelper.getString(R.string.width) + ")");
        widthWeightSlider = new NumberSlider(v.findViewById(R.id.linear_layout_width_weight));
        // Weight is decimal, 0.1 to 10 in steps of 0.1, while absolute width below is whole
        // numbers 1 to 300; which one applies depends on the size mode.
        widthWeightSlider.configure(0.1f, 10.0, 0.1f, state.getWidthWeight(), NumberSlider.ValueType.DECIMAL);
        widthWeightSlider.setListener(this);
        widthAbsoluteSlider = new NumberSlider(v.findViewById(R.id.linear_layout_width_absolute));
        widthAbsoluteSlider.configure(1.0, 300.0, 1.0, state.getWidthAbsolute(), NumberSlider.ValueType.INTEGER);
        widthAbsoluteSlider.setListener(this);
        RadioButton rbWeight = v.findViewById(R.id.radio_button_weight);
        RadioButton rbAbsolute = v.findViewById(R.id.radio_button_absolute);
        // The selected index is treated as a SizeModes.Mode ordinal both in select here and in
        // writeState, so the buttons must be added in the enum's order: weight, then absolute.
        sizeModeGroup = new GeomTypeGroup();
        sizeModeGroup.addButton(rbWeight);
        sizeModeGroup.addButton(rbAbsolute);
        sizeModeGroup.select(state.getSizeMode().ordinal());
        // The radio group is not a NumberSlider, so its clicks call onChanged directly.
        sizeModeGroup.addListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizeEditorBase.this.onChanged();
            }
        });
        paddingSlider = new NumberSlider(v.findViewById(R.id.linear_layout_padding));
        paddingSlider.configure(0.0, 50.0, 1.0, state.getPadding(), NumberSlider.ValueType.INTEGER);
        paddingSlider.setListener(this);
        marginSlider = new NumberSlider(v.findViewById(R.id.linear_layout_margin));
        marginSlider.configure(0.0, 50.0, 1.0, state.getMargin(), NumberSlider.ValueType.INTEGER);
        marginSlider.setListener(this);
        // The anonymous listener is not stored in a field; its onChanged runs the base hook first,
        // then forwards to this editor's onChanged.
        new ValueFilterListener(v, state.getFilter()) {
            @Override
            public void onChanged() {
                super.onChanged();
                SizeEditorBase.this.onChanged();
            }
        };
    }

    @Override
    public void onValueChanged(NumberSlider slider, double newValue) {
        onChanged();
    }

    // copies the edited values back into the state
    protected void writeState(LayoutState state) {
        // Sliders report doubles, so text size and widths are narrowed to float, and padding and
        // margin are truncated to int; for example, 12.9 becomes 12.
        state.setTextSize((float) textSizeBinding.getValue());
        state.setTextColor(textColorBinding.getColor());
        state.setBackgroundColor(backgroundColorBinding.getColor());
        state.setSizeMode(SizeModes.Mode.values()[sizeModeGroup.getSelected()]);
        state.setWidthWeight((float) widthWeightSlider.getValue());
        // Enabling reads the size mode written above, so setSizeMode must stay before both
        // setEnabled calls.
        widthWeightSlider.setEnabled(state.getSizeMode() == SizeModes.Mode.WEIGHT);
        state.setWidthAbsolute((float) widthAbsoluteSlider.getValue());
        widthAbsoluteSlider.setEnabled(state.getSizeMode() == SizeModes.Mode.ABSOLUTE);
        state.setPadding((int) paddingSlider.getValue());
        state.setMargin((int) marginSlider.getValue());
    }
}
