package o;

import android.content.Context;
import android.widget.TextView;

/** A title with an icon that a detail screen's bar ({@link ButtonBarHelper}) shows for a while. */
public class DefaultCompositeHolder {

    public static final Factory factory = new Factory();

    private final String key;
    private CharSequence title;
    private int icon;

    DefaultCompositeHolder(String key, CharSequence title) {
        this.key = key;
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /** The view of the title, its icon before it. */
    TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setTag(key);
        view.setText(title);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return view;
    }

    public static class Factory {
        public DefaultCompositeHolder createComposite(String key, CharSequence title) {
            return new DefaultCompositeHolder(key, title);
        }
    }
}
