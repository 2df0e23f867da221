/*
 * Builds the TTS settings UI for one status code: an engine row, a language row when the handler
 * is ready, a status line coloured by success or failure, and a body with either a test phrase
 * field and speak button or a voice-data check button. It reads the activity's current TtsHandler
 * for engines, voices, locale and labels. It wires spinner listeners that write
 * TtsHandler.settings and call activity.initTts, which builds a fresh row. The data check starts
 * an activity whose result the activity handles under request code 1001.
 */
package o;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.dradenia.locus.core.R;

import java.util.List;
import java.util.Locale;

class TtsSettingsRow extends SettingsRow {

    /**
     * Every bind method reads activity.ttsHandler without a null check; showResult only creates a
     * row when it is set.
     */
    final TtsSettingsActivity activity;
    /**
     * 0 (TextToSpeech.SUCCESS) means initialisation succeeded; any other value is an error code
     * that bindStatusRow uses as a string resource id.
     */
    final int statusCode;

    TtsSettingsRow(TtsSettingsActivity activity, int statusCode) {
        this.activity = activity;
        this.statusCode = statusCode;
    }

    @Override
    public void hide(RowTitle rowTitle, BigImagePanel bigImagePanel) {
        rowTitle.setVisibility(View.GONE);
        bigImagePanel.setVisibility(View.GONE);
    }

    @Override
    public void bindEngineRow(RowTitle rowTitle, TableLayout tableLayout) {
        rowTitle.setText(ResourceHelper.getString(R.string.tts_engine));
        addEngineRow(tableLayout, activity.ttsHandler.getEngineLabel());
        // The language row goes after the engine row in the same table and is skipped when the
        // handler is not ready.
        addLanguageRow(tableLayout);
    }

    @Override
    public void bindStatusRow(RowTitle rowTitle, TableLayout tableLayout) {
        rowTitle.setVisibility(View.GONE);
        if (statusCode == TextToSpeech.SUCCESS) {
            addTableRow(activity, tableLayout, ResourceHelper.getString(
                    R.string.ready_to_use),
                    ResourceHelper.getColor(R.color.green_dark));
        } else {
            addTableRow(activity, tableLayout, ResourceHelper.getString(statusCode),
                    ResourceHelper.getColor(R.color.red_dark));
        }
    }

    @Override
    public View buildBody(RowTitle rowTitle) {
        // create view
        View view = View.inflate(activity, R.layout.tts_settings_bottom, null);

        // parents
        final EditText etSample = view.findViewById(R.id.edit_text_tts_sample);
        etSample.setText(ResourceHelper.getString(R.string.do_you_like_Locus,
                TtsHandler.settings.getLocaleName()));
        final Button bTest = view.findViewById(R.id.button_tts_test);
        bTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get text to speak
                String text = InputUtils.nonEmptyText(etSample);
                // Nothing is spoken when nonEmptyText yields null for the field's text.
                if (text == null) {
                    return;
                }

                // play Speech
                activity.ttsHandler.speak(text, "", true);
            }
        });
        Button bCheckData = view.findViewById(R.id.button_check_tts_data);
        bCheckData.setOnClickListener(this::checkTtsData);

        // title
        rowTitle.setDrawLine(true);

        // check visibility of items
        if (statusCode == TextToSpeech.SUCCESS) {
            rowTitle.setText(ResourceHelper.getString(R.string.test_phrase));
            etSample.setVisibility(View.VISIBLE);
            bTest.setVisibility(View.VISIBLE);
            bCheckData.setVisibility(View.GONE);
        } else {
            rowTitle.setText(ResourceHelper.getString(R.string.settings));
            etSample.setVisibility(View.GONE);
            bTest.setVisibility(View.GONE);
            bCheckData.setVisibility(View.VISIBLE);
        }

        // return view
        return view;
    }

    void checkTtsData(View view) {
        // try check TTS data
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The result returns to TtsSettingsActivity.onActivityResult, which reinitialises on a
        // pass or otherwise opens the data installer and finishes.
        activity.startActivityForResult(checkIntent, 1001);
    }

    /**
     * Create row for select engine.
     * @param parent parent table layout
     * @param currentEngine value of currently used engine
     */
    private void addEngineRow(TableLayout parent, String currentEngine) {
        // create only text view when not enough engines
        List<SpinnerItem> engines = activity.ttsHandler.getEngines();
        // With zero or one engine there is nothing to choose, so a plain label with the current
        // engine name is shown instead of a spinner.
        if (engines.size() <= 1) {
            addTableRow(activity, parent,
                    ResourceHelper.getString(R.string.tts_engine), currentEngine);
            return;
        }

        // create spinner
        Spinner spinner = (Spinner) LayoutInflater.from(activity).inflate(
                R.layout.view_simple_spinner, null);
        spinner.setAdapter(new BaseSpinnerAdapter<>(activity, engines));

        // manage selection
        String selEngine = TtsHandler.settings.getEngine();
        // Preselects the saved engine by matching package names; if none matches, the spinner
        // keeps its default first item.
        for (int i = 0; i < engines.size(); i++) {
            String engine = (String) engines.get(i).getValue();
            if (engine != null && engine.equals(selEngine)) {
                spinner.setSelection(i);
                break;
            }
        }
        // The listener returns early when the reported engine equals the saved one, so the
        // preselected item does not trigger initTts.
        spinner.setOnItemSelectedListener(new TtsEngineListener(this, engines));

        // add table row
        addTableRow(activity, parent,
                ResourceHelper.getString(R.string.tts_engine), spinner);
    }

    private void addLanguageRow(TableLayout parent) {
        // Without a ready handler no voices or locale are queried and the row is omitted.
        if (!activity.ttsHandler.isReady()) {
            return;
        }

        // get list of available languages
        Locale userLocale = activity.ttsHandler.getLocale();
        List<SpinnerItem> locales = activity.ttsHandler.getVoices();

        // show only current language if no list is available
        if (locales == null || locales.size() == 0) {
            if (userLocale != null) {
                addTableRow(activity, parent,
                        ResourceHelper.getString(R.string.tts_language), userLocale.getDisplayName());
            }
            return;
        }

        // create spinner
        Spinner spinner = (Spinner) LayoutInflater.from(activity).inflate(
                R.layout.view_simple_spinner, null);
        spinner.setAdapter(new ItemSpinnerAdapter(this, activity, locales));

        // manage selection
        if (userLocale != null) {
            // Preselects the handler's current locale using a full Locale.equals match, not just
            // the language code.
            for (int i = 0; i < locales.size(); i++) {
                @SuppressWarnings("unchecked")
                Locale locale = (Locale) ((SpinnerItem) locales.get(i)).getValue();
                if (locale != null && locale.equals(userLocale)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        // userLocale is passed so the listener can skip re-saving when the spinner reports the
        // already selected locale.
        spinner.setOnItemSelectedListener(new TtsLanguageListener(this, userLocale));

        // add table row
        addTableRow(activity, parent,
                ResourceHelper.getString(R.string.tts_language), spinner);
    }

}
