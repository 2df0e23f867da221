/*
 * Handles a selection in the language spinner: it stores the chosen locale, saves a matching voice
 * if the resolver finds one, then reinitialises TTS through the row's activity.
 */
package o;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * Listener for manual change of language.
 */
class TtsLanguageListener implements AdapterView.OnItemSelectedListener {

    final TtsSettingsRow row;
    final Locale currentLocale;

    TtsLanguageListener(TtsSettingsRow row, Locale currentLocale) {
        this.row = row;
        this.currentLocale = currentLocale;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        @SuppressWarnings("unchecked")
        Locale newLocale = ((BaseSpinnerAdapter<Locale>) parent.getAdapter()).getItem(pos).getValue();
        // currentLocale is the locale from when the spinner was built; a null pick never matches
        // it, so a null locale is still saved.
        if (newLocale != null && newLocale.equals(currentLocale)) {
            return;
        }

        // save new information
        TtsHandler.settings.setLocale(newLocale);

        // find voice for this locale
        VoiceResolver.VoiceInfo voiceI = VoiceResolver.INSTANCE.findVoice(newLocale);
        // No voice is saved when none matches the locale.
        if (voiceI != null) {
            VoiceStore.INSTANCE.save(voiceI);
        }

        // refresh activity
        row.activity.initTts();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
