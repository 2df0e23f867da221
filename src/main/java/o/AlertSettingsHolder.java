/*
 * Binds an alert settings form to a SoundSettings object. The constructor looks up the sound and
 * vibration controls, init fills them from the stored settings and wires their listeners, and
 * updateState enables only the controls that fit the current choices. Choosing the ringtone option
 * opens the system ringtone picker, and the caller must pass its result back through
 * onActivityResult so the picked URI is kept. save checks the form through isValid and
 * currentText, then writes the sound type, beep count, ringtone URI, vibrate type and pattern back
 * to the settings.
 */
package o;

import app.DialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AlertSettingsHolder {
    /**
     * Default host answers: request code 0, never busy, no text-to-speech (so the constructor
     * hides the speech option), and a title formatted from a string resource with the app name,
     * which the speech test reads aloud.
     */
    public static class Host {
        public int getRequestCode() {
            return 0;
        }
        public boolean isBusy() {
            return false;
        }
        public boolean isTtsAvailable() {
            return false;
        }
        public String getTitle() {
            return StringResources.format(com.dradenia.locus.core.R.string.do_you_like_Locus, AppInfo.INSTANCE.getAppName());
        }
    }

    public static int requestCode = 2;
    private final BaseActivity context;
    private final Fragment fragment;
    private final Host receiver;
    private final SoundSettings settings;
    /**
     * Radio group for sound; the code reads its selected index as 0 off, 1 beeps, 2 picked
     * ringtone and 3 speech.
     */
    private GeomTypeGroup soundGroup;
    private GeomTypeGroup vibrateGroup;
    /**
     * Ringtone chosen so far; null when none is stored or picked, and then the sound test plays
     * nothing for the ringtone option.
     */
    private Uri ringtoneUri;
    private final LinearLayout vibrateLayout;
    private final RadioButton soundDisable;
    private final RadioButton soundBeep;
    private final RadioButton soundChoose;
    private final RadioButton soundTts;
    private final Spinner beepCountSpinner;
    private final Button testSoundButton;
    private final RadioButton vibrateDisable;
    private final RadioButton vibratePredefined;
    private final EditText vibratePatternEdit;
    private final ImageButton vibratePatternInfo;
    private final Button testVibrateButton;
    /**
     * Clip started by the sound test; it is stopped before each new test, on every sound change
     * and through stopPlayback.
     */
    private AudioClip clip;
    /**
     * Cleared by setEnabled(false); while false, updateState leaves every control as it is.
     */
    private boolean enabled;

    public AlertSettingsHolder(BaseActivity context, Fragment fragment, View parent, Host receiver, SoundSettings settings) {
        this.context = context;
        this.fragment = fragment;
        this.receiver = receiver;
        this.settings = settings;

        vibrateLayout = parent.findViewById(com.dradenia.locus.core.R.id.linear_layout_part_vibrate);
        soundDisable = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_sound_disable);
        soundBeep = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_sound_beep);
        beepCountSpinner = parent.findViewById(com.dradenia.locus.core.R.id.spinner_beep_count);
        soundChoose = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_sound_choose);
        soundTts = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_sound_tts);
        // The speech option shows only when the host reports text-to-speech, so with the default
        // Host it is always hidden.
        if (!receiver.isTtsAvailable()) {
            soundTts.setVisibility(View.GONE);
        }
        testSoundButton = parent.findViewById(com.dradenia.locus.core.R.id.button_test_sound);

        vibrateDisable = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_vibrate_disable);
        vibratePredefined = parent.findViewById(com.dradenia.locus.core.R.id.radio_button_vibrate_predefined);
        vibratePatternEdit = parent.findViewById(com.dradenia.locus.core.R.id.edit_text_vibrate_pattern);
        vibratePatternInfo = parent.findViewById(com.dradenia.locus.core.R.id.image_button_vibrate_pattern_info);
        testVibrateButton = parent.findViewById(com.dradenia.locus.core.R.id.button_test_vibrate);
        enabled = true;

        // init must run before updateState, because updateState reads both radio groups that init
        // creates.
        init();
        updateState();
    }

    public void stopPlayback() {
        AudioClip.stop(clip);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        soundGroup.setEnabled(enabled);
        beepCountSpinner.setEnabled(enabled);
        testSoundButton.setEnabled(enabled);
        vibrateGroup.setEnabled(enabled);
        vibratePatternEdit.setEnabled(enabled);
        testVibrateButton.setEnabled(enabled);
        // Enabling first turns every control on, then updateState disables those that do not fit
        // the current choices, such as the beep count when beeps are not selected.
        if (enabled) {
            updateState();
        }
    }

    private void init() {
        soundGroup = new GeomTypeGroup();
        soundGroup.addButton(soundDisable);
        soundGroup.addButton(soundBeep);
        soundGroup.addButton(soundChoose);
        soundGroup.addButton(soundTts);
        soundGroup.select(settings.getSoundType());
        // Every change in the sound group goes through onPickRingtone, which also refreshes the
        // enabled state.
        soundGroup.setOnChange(this::onPickRingtone);
        List<SpinnerItem> items = new ArrayList<>();
        // Ten entries titled 1 to 10, so position is beep count minus 1: a stored count of 3
        // selects position 2, and save adds 1 back.
        for (int i = 1; i <= 10; i++) {
            SpinnerItem item = new SpinnerItem(0L);
            item.setTitle((Object) Integer.toString(i));
            items.add(item);
        }
        beepCountSpinner.setAdapter(new ListItemAdapter(context, items));
        beepCountSpinner.setSelection(settings.getBeepCount() - 1);
        // An empty stored URI means no ringtone has been chosen yet.
        ringtoneUri = TextUtils.isEmpty(settings.getSoundUri()) ? null : Uri.parse(settings.getSoundUri());
        testSoundButton.setOnClickListener(v -> {
            // Stops any clip still playing from an earlier test so two clips never overlap.
            AudioClip.stop(clip);
            if (soundGroup.getSelected() == 1) {
                SoundPlayer.player.playBeeps(beepCountSpinner.getSelectedItemPosition() + 1);
            } else if (soundGroup.getSelected() == 2) {
                if (ringtoneUri != null) {
                    clip = new AudioClip(ringtoneUri);
                    clip.play();
                }
            } else if (soundGroup.getSelected() == 3) {
                SoundPlayer.player.playTts(receiver.getTitle(), true);
            }
        });

        vibrateGroup = new GeomTypeGroup();
        vibrateGroup.addButton(vibrateDisable);
        vibrateGroup.addButton(vibratePredefined);
        vibrateGroup.select(settings.getVibrateType());
        // A vibrate change only needs the pattern field and its test button refreshed.
        vibrateGroup.setOnChange(v -> updateState());
        vibratePatternEdit.setText(settings.getVibratePattern());
        vibratePatternInfo.setImageResource(com.dradenia.locus.core.R.drawable.ic_question_circle);
        // The info dialog, built from string resources, explains the pattern characters: a dot
        // vibrates 200 ms, a dash vibrates 500 ms, and a space is 500 ms of silence.
        vibratePatternInfo.setOnClickListener(v -> new DialogBuilder(context, DialogBuilder.DialogType.INFO)
                .setMessage(Html.fromHtml("'&nbsp;.&nbsp;' (" + StringResources.getString(com.dradenia.locus.core.R.string.character_dot) + ") " +
                        StringResources.getString(com.dradenia.locus.core.R.string.vibrate) + " 200ms<br /><br />'&nbsp;-&nbsp;' (" +
                        StringResources.getString(com.dradenia.locus.core.R.string.character_dash) + ") " +
                        StringResources.getString(com.dradenia.locus.core.R.string.vibrate) + " 500ms<br /><br />'&nbsp;&nbsp&nbsp;' (" +
                        StringResources.getString(com.dradenia.locus.core.R.string.character_space) + ") " +
                        StringResources.getString(com.dradenia.locus.core.R.string.silent) + " 500ms"
                ))
                .show());
        testVibrateButton.setOnClickListener(v -> {
            String pattern = vibratePatternEdit.getText().toString();
            // The pattern is checked before playing; an invalid one shows a message naming the
            // field by its hint and plays nothing.
            if (VibrationSupport.isValidPattern(pattern)) {
                VibrationSupport.getPlayer().play(pattern);
            } else {
                Notifier.INSTANCE.showText(StringResources.format(com.dradenia.locus.core.R.string.wrong_item_x, vibratePatternEdit.getHint()));
            }
        });

        // Without vibration support the whole vibrate section is hidden, and currentText then
        // returns an empty pattern.
        if (!VibrationSupport.isSupported()) {
            vibrateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops any test clip and refreshes control states for every sound selection, but opens the
     * ringtone picker only when the ringtone option was chosen.
     */
    void onPickRingtone(View button) {
        AudioClip.stop(clip);
        updateState();
        if (button != soundChoose) {
            return;
        }

        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker lists notification sounds, offers the default entry but no silent entry, and
        // marks the stored URI when there is one.
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        if (TextChecks.hasText(settings.getSoundUri())) {
            i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(settings.getSoundUri()));
        }
        // Launching through the fragment when there is one delivers the result to that fragment;
        // either way the caller must forward it to onActivityResult under the host's request code.
        if (fragment != null) {
            fragment.startActivityForResult(i, receiver.getRequestCode());
        } else {
            context.startActivityForResult(i, receiver.getRequestCode());
        }
    }

    /**
     * On success with data, the picked URI replaces ringtoneUri, and it is null if the extra is
     * missing. On cancel the earlier URI is kept; if there was none, the sound choice falls back
     * to index 0 so the ringtone option is not left selected without a sound.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        } else if (ringtoneUri == null) {
            soundGroup.select(0/*silent*/);
        }
    }

    public void updateState() {
        if (!enabled) {
            return;
        }

        // While the host is busy all controls are disabled. enabled is set back to true right
        // after, because setEnabled(false) cleared it and every later updateState call would
        // otherwise return at the first check.
        if (receiver.isBusy()) {
            setEnabled(false);
            enabled = true;
            return;
        }

        soundGroup.setEnabled(true);
        vibrateGroup.setEnabled(true);
        // The spinner and test button start disabled, and the switch turns on only what the
        // selected sound needs: beeps need both, ringtone and speech need only the test button,
        // and off needs neither.
        beepCountSpinner.setEnabled(false);
        testSoundButton.setEnabled(false);

        switch (soundGroup.getSelected()) {
            case 1:
                beepCountSpinner.setEnabled(true);
                testSoundButton.setEnabled(true);
                break;
            case 2:
            case 3:
                testSoundButton.setEnabled(true);
                break;
        }
        // The pattern field and its test button apply only when vibrate index 1 is selected.
        boolean customPatternEnabled = vibrateGroup.getSelected() == 1;
        vibratePatternEdit.setEnabled(customPatternEnabled);
        testVibrateButton.setEnabled(customPatternEnabled);
    }

    /**
     * Returns false after a message when a selected custom pattern is invalid, with that message
     * shown by currentText, or when both sound and vibration are off.
     */
    public boolean isValid() {
        if (currentText() == null) {
            return false;
        }
        if (soundGroup.getSelected() == 0 /*disabled*/ && vibrateGroup.getSelected() == 0/*disabled*/) {
            Notifier.INSTANCE.showTextRes(com.dradenia.locus.core.R.string.notification_not_set);
            return false;
        }
        return true;
    }

    public boolean save() {
        if (!isValid()) {
            return false;
        }
        // The beep count is spinner position plus 1, matching the 1 to 10 list built in init.
        settings.save(soundGroup.getSelected(), beepCountSpinner.getSelectedItemPosition() + 1, ringtoneUri, vibrateGroup.getSelected(), currentText());
        return true;
    }

    /**
     * Returns the pattern to save, or null after showing a message when a selected custom pattern
     * is invalid. It is empty without vibration support. With vibration off the typed text is
     * returned unchecked, so an unfinished pattern does not block saving.
     */
    private String currentText() {
        if (!VibrationSupport.isSupported()) {
            return "";
        }
        if (vibrateGroup.getSelected() == 0/*disabled*/) {
            return vibratePatternEdit.getText().toString();
        }
        String pattern = vibratePatternEdit.getText().toString();
        if (VibrationSupport.isValidPattern(pattern)) {
            return pattern;
        } else {
            Notifier.INSTANCE.showText(StringResources.format(com.dradenia.locus.core.R.string.wrong_item_x, vibratePatternEdit.getHint()));
            return null;
        }
    }

    /**
     * Hide the option to disable sound if the current device does not support vibration.
     */
    public void hideIfUnsupported() {
        // init hides the vibrate section in this case, so sound is the only alert left, and
        // turning it off would fail isValid whenever the stored vibrate choice is also off.
        if (!VibrationSupport.isSupported()) {
            if (soundDisable != null) {
                soundDisable.setVisibility(View.GONE);
            }
        }
    }
}
