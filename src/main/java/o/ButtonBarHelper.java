package o;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Bar of a detail screen over its content (the view of the id given): its buttons
 * with a badge of the pending count, a passing title ({@link DefaultCompositeHolder}) or a message;
 * {@link #schedule} runs an action after a delay ({@link TimingHolder}).
 */
public class ButtonBarHelper {

    private final ViewGroup container;
    private final LinearLayout bar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView badge;

    public ButtonBarHelper(Activity activity, int containerId) {
        this(activity.getWindow().getDecorView(), containerId);
    }

    public ButtonBarHelper(View root, int containerId) {
        container = root.findViewById(containerId);
        bar = new LinearLayout(container.getContext());
    }

    public boolean isEmpty() {
        return bar.getChildCount() == 0;
    }

    public void clear() {
        bar.removeAllViews();
        badge = null;
    }

    public void addButton(int id, int icon, View.OnClickListener listener) {
        ImageButton button = new ImageButton(bar.getContext());
        button.setTag(id);
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    public void setBadge(int count) {
        if (badge == null) {
            badge = new TextView(bar.getContext());
            bar.addView(badge);
        }
        badge.setText(String.valueOf(count));
    }

    public void addComposite(DefaultCompositeHolder holder) {
        bar.addView(holder.createView(bar.getContext()));
        update();
    }

    public void setMessage(MessageText message) {
        TextView text = new TextView(bar.getContext());
        text.setText(message.get(bar.getContext()));
        bar.removeAllViews();
        badge = null;
        bar.addView(text);
        update();
    }

    public void showMessage(MessageText message) {
        setMessage(message);
    }

    public void schedule(long delay, Function0<Unit> action) {
        handler.postDelayed(action::invoke, delay);
    }

    /** Shows the bar over the content while it holds something. */
    public void update() {
        if (bar.getParent() == null && !isEmpty()) {
            container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (bar.getParent() != null) {
            bar.bringToFront();
        }
    }
}
