/*
 * Slider listener that routes every value change to onChanged, an empty hook here that subclasses
 * override to react to edits.
 */
package o;

import android.view.View;

public class ValueFilterListener implements NumberSlider.ValueChangeListener, ChangeNotifier {
    private final ValueFilter filter;

    public ValueFilterListener(View v, ValueFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onValueChanged(NumberSlider slider, double newValue) {
        onChanged();
    }

    @Override
    public void onChanged() {
        // nothing to update by default
    }
}
