package o;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a progress indicator over a frame in place of its content view (found by id) while
 * something loads.
 */
public class LoadingLayout {

    private final View content;
    private final ProgressBar progress;

    public LoadingLayout(View frame, int contentId) {
        this.content = frame.findViewById(contentId);
        this.progress = new ProgressBar(frame.getContext());
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        ((ViewGroup) frame).addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    /** Hide the content and show the progress indicator. */
    public void showLoading() {
        if (content != null) {
            content.setVisibility(View.INVISIBLE);
        }
        progress.setVisibility(View.VISIBLE);
    }

    /** Hide the progress indicator and show the content. */
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }
}
