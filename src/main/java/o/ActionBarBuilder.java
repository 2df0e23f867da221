package o;

import android.app.Activity;

/**
 * Sets the title and icon of an activity's action bar (the window title when there is none).
 */
public class ActionBarBuilder {

    private final Activity activity;
    private int titleRes;
    private int iconRes;

    public ActionBarBuilder(Activity activity) {
        this.activity = activity;
    }

    public ActionBarBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public ActionBarBuilder setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public void show() {
        android.app.ActionBar bar = activity.getActionBar();
        androidx.appcompat.app.ActionBar supportBar = activity instanceof androidx.appcompat.app.AppCompatActivity
                ? ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() : null;
        if (supportBar != null) {
            if (titleRes != 0) supportBar.setTitle(titleRes);
            if (iconRes != 0) supportBar.setIcon(iconRes);
            supportBar.show();
        } else if (bar != null) {
            if (titleRes != 0) bar.setTitle(titleRes);
            if (iconRes != 0) bar.setIcon(iconRes);
            bar.show();
        } else if (titleRes != 0) {
            activity.setTitle(titleRes);
        }
    }
}
