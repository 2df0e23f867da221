/*
 * Reacts to a selection in the engine spinner by saving the chosen engine package and
 * reinitialising TTS through the row's activity; reselecting the saved engine does nothing.
 */
package o;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Listener for manual change of engine to use.
 */
class TtsEngineListener implements AdapterView.OnItemSelectedListener {

    final TtsSettingsRow row;
    final List engines;

    TtsEngineListener(TtsSettingsRow row, List engines) {
        this.row = row;
        this.engines = engines;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String packageName = (String) ((SpinnerItem) engines.get(pos)).getValue();
        // Returning early avoids a full TTS restart when the spinner reports an unchanged
        // selection.
        if (TtsHandler.settings.getEngine().equals(packageName)) {
            return;
        }

        // save and refresh
        TtsHandler.settings.setEngine(packageName);
        row.activity.initTts();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
