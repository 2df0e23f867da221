/*
 * Shows the TTS settings screen. It shows a loading state, builds a TtsHandler inside a TtsLoader,
 * and once the handler reports init success or failure it builds a TtsSettingsRow on the UI thread
 * with that result code. initTts is rerun whenever the engine or language changes and after a
 * passed voice-data check, and each run shuts down the previous handler first. A failed check
 * sends the user to install TTS data and closes the screen. The handler and the sound player are
 * released on destroy.
 */
package o;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

public class TtsSettingsActivity extends BaseActivity {

    // parent container
    private LoadingLayout loadingLayout;
    private LinearLayout container;

    // TTS handler
    TtsHandler ttsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // create super
        super.onCreate(savedInstanceState);

        // Set UI
        setContentView(R.layout.base_screen_linear_layout_with_loading);

        // apply window style
        ViewHelper.applyWindowStyle(getWindow());

        // create loading layout
        loadingLayout = new LoadingLayout(findViewById(
                R.id.frame_layout_main), R.id.scroll_view_container);
        // Loading stays visible until showResult hides it.
        loadingLayout.showLoading();

        // create action bar
        new ActionBarBuilder(this)
                .setTitle(R.string.settings_tts)
                .setIcon(R.drawable.ic_choose_profile)
                .show();

        // cache view objects
        container = (LinearLayout) findViewById(R.id.linear_layout_container);

        // initialize TTS
        initTts();
    }

    @Override
    public void onDestroy() {
        // parent
        super.onDestroy();

        // release handler
        if (ttsHandler != null) {
            ttsHandler.shutdown();
        }

        SoundPlayer.INSTANCE.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.write("onActivityResult(), requestCode:" + requestCode + ", resultCode:" + resultCode);
        // 1001 is the request code TtsSettingsRow.checkTtsData uses for the TTS data check.
        if (requestCode == 1001) {
            // check response code
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // Voice data is present, so TTS is rebuilt with the current settings.
                initTts();
            } else {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initialize TTS object.
     */
    final void initTts() {
        // show loading
        loadingLayout.showLoading();

        // perform main loader
        new TtsLoader(new LoaderCallback() {

            // Holds the init status, 0 on success or the error code on failure, for showResult;
            // the handler callback writes it and the UI thread reads it.
            int result;

            @Override
            public void onLoad(TtsLoader loader) {
                // Each reinit shuts down the previous handler before the field is replaced.
                if (ttsHandler != null) {
                    ttsHandler.shutdown();
                }
                ttsHandler = new TtsHandler(new TtsHandler.Callback() {
                    @Override
                    public void onInitSuccess(TtsHandler ttsHandler) {
                        DebugLog.write("initSuccess()");
                        result = 0;
                        notifyResult();
                    }

                    @Override
                    public void onInitFailed(int errorCode) {
                        DebugLog.write("initFailed(" + ResourceHelper.getString(errorCode) + ")");
                        result = errorCode;
                        notifyResult();
                    }
                });
            }

            @Override
            public void onReset() {

            }

            // View work in showResult is posted to the UI thread because the callback's calling
            // thread is not known here.
            private void notifyResult() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result);
                    }
                });
            }

        }, null).start();
    }

    /**
     * Result of TTS initialization.
     * @param result result value
     */
    private void showResult(int result) {
        // turn off loading
        ViewCreator.INSTANCE.setLoading(container, false);

        // add data to view
        if (ttsHandler != null) {
            // add UI elements
            SettingsRow settingsRow = createSettingsRow(result);
            container.setPadding(0, 0, 0, 0);
            container.addView(settingsRow.createView(this));

        } else {
            // create error view
            TextView tvError = ViewCreator.INSTANCE.createErrorView(this);
            // The error text fills the generic "problem with X" string with the engine name.
            tvError.setText(ResourceHelper.getString(
                    R.string.problem_with_X, ResourceHelper.getString(R.string.tts_engine)));

            container.addView(tvError);
        }

        // disable loading indicator
        loadingLayout.hideLoading();
    }

    private SettingsRow createSettingsRow(int result) {
        // result becomes the row's status code: if it equals TextToSpeech.SUCCESS (0), the row
        // shows the test phrase; otherwise it shows the data-check button and the error text.
        return new TtsSettingsRow(this, result);
    }

}
