/*
 * Dialog that edits a row preview's background colour and height, where height is either a weight
 * or an absolute value chosen by a radio pair. setRow must be called before the dialog is created,
 * because onCreateDialog builds a separate editing preview from that row and binds the controls to
 * its SizeValues. Every slider move, radio click or checked change funnels into onChanged.
 * onChanged writes the controls into those values and enables only the height slider for the
 * chosen mode. Pressing Set passes the edited preview to the row's setPreview, then forces a
 * relayout and redraw of the row.
 */
package o;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dradenia.locus.core.R;

public class SizeEditorDialog extends BaseDialogFragment implements ChangeNotifier, View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberSlider.ValueChangeListener {
    private SizePreviewView layoutPreview;
    private SizeValues values;
    private SizePreviewView editPreview;
    private NumberSlider heightWeightSlider;
    private ColorBinding backgroundBinding;
    private GeomTypeGroup sizeModeGroup;
    private NumberSlider heightAbsoluteSlider;

    /**
     * Set row for creating dialog.
     * @param row row associated with this dialog
     */
    public void setRow(SizePreviewView row) {
        // The row is held for onCreateDialog and the Set handler; the Set handler dereferences it,
        // so it must be set first.
        this.layoutPreview = row;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ActivityContext ctx = requireActivity();
        View v = View.inflate(ctx, R.layout.dashboard_row_edit, null);
        editPreview = new SizePreviewView(ctx);
        editPreview.setPreview(layoutPreview);
        // The controls read their initial values from this SizeValues object of the editing
        // preview, and onChanged writes them back into it.
        values = editPreview.getValues();
        backgroundBinding = ViewHelper.bind(this, v, R.id.color_picker_row_bg_color, values.backgroundColor);
        HeaderTextView header = v.findViewById(R.id.subheader_shape_and_size);
        header.setText(ResourceHelper.getString(R.string.shape_and_size) + " (" + ResourceHelper.getString(R.string.height) + ")");
        heightWeightSlider = new NumberSlider(v.findViewById(R.id.linear_layout_height_weight));
        // Height weight is decimal, 0.1 to 10 in steps of 0.1; absolute height is whole numbers
        // from 1 to 300.
        heightWeightSlider.configure(0.1f, 10.0, 0.1f, values.heightWeight, NumberSlider.ValueType.DECIMAL);
        heightWeightSlider.setListener(this);
        heightAbsoluteSlider = new NumberSlider(v.findViewById(R.id.linear_layout_height_absolute));
        heightAbsoluteSlider.configure(1.0, 300.0, 1.0, values.heightAbsolute, NumberSlider.ValueType.INTEGER);
        heightAbsoluteSlider.setListener(this);
        RadioButton rbWeight = v.findViewById(R.id.radio_button_weight);
        RadioButton rbAbsolute = v.findViewById(R.id.radio_button_absolute);
        sizeModeGroup = new GeomTypeGroup();
        sizeModeGroup.addButton(rbWeight);
        sizeModeGroup.addButton(rbAbsolute);
        // The dialog itself is the radio click listener, so a click reaches onClick and then
        // onChanged.
        sizeModeGroup.addListener(this);
        new ValueFilterListener(v, values.getHeightWeightFilter());
        Dialogs.Builder builder = new Dialogs.Builder(ctx, true);
        builder.setTitleAndIcon(R.string.edit_row, R.drawable.ic_edit);
        builder.setView(v, true);
        builder.setPositiveButton(R.string.set, (dialog, which, x) -> {
            // onChanged runs first so the latest control values are in the edited values before
            // the row takes the preview.
            onChanged();
            layoutPreview.setPreview(editPreview);
            // A row with no parent skips the relayout; a parent that is not a LinearLayout would
            // throw ClassCastException at the cast.
            if (layoutPreview.getParent() != null) {
                ((LinearLayout) layoutPreview.getParent()).forceLayout();
            }
            layoutPreview.invalidate();
            return true;
        });
        builder.setNegativeButton(R.string.cancel, Dialogs.NEGATIVE_BUTTON);
        // The stored mode's ordinal is used as the button index, matching the weight-then-absolute
        // adding order.
        sizeModeGroup.select(values.sizeMode.ordinal());
        return builder.create();
    }

    @Override
    public void onChanged() {
        values.backgroundColor = backgroundBinding.getColor();
        values.sizeMode = SizeModes.Mode.values()[sizeModeGroup.getSelected()];
        values.heightWeight = NumberParser.rounder.round(heightWeightSlider.getValue());
        // Enabling reads the mode assigned two lines above, so the sizeMode assignment must come
        // before both setEnabled calls.
        heightWeightSlider.setEnabled(values.sizeMode == SizeModes.Mode.WEIGHT);
        values.heightAbsolute = NumberParser.rounder.round(heightAbsoluteSlider.getValue());
        heightAbsoluteSlider.setEnabled(values.sizeMode == SizeModes.Mode.ABSOLUTE);
    }
    /**
     * All three callbacks ignore their arguments and rerun onChanged, which rereads every control
     * at once.
     */
    @Override
    public void onClick(View v) {
        onChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onChanged();
    }

    @Override
    public void onValueChanged(NumberSlider slider, double newValue) {
        onChanged();
    }
}
