/*
 * Adapts spinner items for the language spinner in TtsSettingsRow; each bound view only gets
 * display mode 0, whatever its item or position.
 */
package o;

import android.content.Context;

import java.util.List;
import java.util.Locale;

// spinner adapter for the list of languages
class ItemSpinnerAdapter extends BaseSpinnerAdapter<Locale> {

    final TtsSettingsRow row;

    ItemSpinnerAdapter(TtsSettingsRow row, Context context, List<SpinnerItem> items) {
        super(context, items);
        this.row = row;
    }

    @Override
    public void bindView(SpinnerTextView view, SpinnerItem item, int position) {
        view.setDisplayMode(0);
    }
}
