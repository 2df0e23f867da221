package o;

import android.view.View;

import com.dradenia.locus.core.R;

/**
 * Wraps a subheader row made of an optional header text view and a colour view. Clicks on the
 * colour view are forwarded to a listener that can be set later.
 */
public class SubheaderHolder {

    public interface Listener {
        void onColorClick(SubheaderHolder colorHolder, int position);
    }
    private final ColorView colorView;
    private final HeaderView headerView;
    private Listener listener;

    public SubheaderHolder(View view, String headerText, int colorDrawable) {
        headerView = (HeaderView) view.findViewById(R.id.subheader_header);
        colorView = ColorViewFactory.create(new Callback() {
            @Override
            public void onClick() {
                // The listener is read at click time, so setListener works after construction, and
                // clicks before that are ignored.
                if (listener != null) {
                    listener.onColorClick(SubheaderHolder.this, colorView.getPosition());
                }
            }
        }, view, R.id.color_view, colorDrawable);
        setText(headerText);
    }

    public void setText(String text) {
        // A null text leaves the current header text unchanged.
        if (headerView != null && text != null) {
            headerView.setText(text);
        }
    }

    public void setEnabled(boolean enabled) {
        if (headerView != null) {
            headerView.setEnabled(enabled);
        }
        // The colour view is always updated, even when the header view is absent.
        colorView.setEnabled(enabled);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
