package o;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A row on top of a screen's container that shows a running work: its message, its progress and
 * its buttons (cancel ...). Hidden while nothing runs.
 */
public class ProgressPanel {

    /** Delay before a queued work starts, in ms. */
    public static final long DELAY_MEDIUM = 500L;

    private final LinearLayout row;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final LinearLayout buttons;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable delayed;

    /**
     * Panel placed first in the container {@code containerId} of {@code activity}.
     */
    public ProgressPanel(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        row.addView(progressBar);
        textView = new TextView(activity);
        row.addView(textView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons = new LinearLayout(activity);
        row.addView(buttons);
        row.setVisibility(View.GONE);
        container.addView(row, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Show {@code message}, with a running progress when {@code progress} is set; the buttons of
     * an earlier message are removed.
     */
    public void showMessage(CharSequence message, boolean progress) {
        buttons.removeAllViews();
        textView.setText(message);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        row.setVisibility(View.VISIBLE);
    }

    /**
     * Add the button {@code index} with the icon {@code iconRes} to the shown message.
     */
    public void addButton(int index, int iconRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(row.getContext());
        button.setId(index);
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        buttons.addView(button, Math.min(index, buttons.getChildCount()));
    }

    /**
     * Show the progress {@code percent} (0 - 100) with {@code text}; at 100 the work is done and
     * only the text stays; below 0 the panel hides.
     */
    public void setProgress(int percent, CharSequence text) {
        if (percent < 0) {
            hide();
            return;
        }
        textView.setText(text);
        if (percent >= 100) {
            buttons.removeAllViews();
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            progressBar.setVisibility(View.VISIBLE);
        }
        row.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the panel and drop a queued work.
     */
    public void hide() {
        if (delayed != null) {
            handler.removeCallbacks(delayed);
            delayed = null;
        }
        buttons.removeAllViews();
        row.setVisibility(View.GONE);
    }

    /**
     * Run {@code action} after {@code delayMs}; an action queued before and not run yet is
     * dropped.
     */
    public void showDelayed(long delayMs, Function0<Unit> action) {
        if (delayed != null) {
            handler.removeCallbacks(delayed);
        }
        delayed = () -> {
            delayed = null;
            action.invoke();
        };
        handler.postDelayed(delayed, delayMs);
    }

    /**
     * Lay the panel out again (after the content around it changed).
     */
    public void refresh() {
        row.requestLayout();
    }
}
