/*
 * Sets up and styles the activity's top toolbar as its support action bar. setupToolbar can set
 * the layout, installs the toolbar and applies the normal style, while the other methods restyle
 * or retitle an action bar already in place. A missing view or a null activity is logged as a
 * warning and otherwise ignored.
 */
package o;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import app.Logger4;
import common.TextFormatter;

@Deprecated
public class ToolbarUtils {
    public static Toolbar setupToolbar(AppCompatActivity appCompatActivity, int layoutId, CharSequence title) {
        // Zero skips setContentView for an activity that already has its layout; the toolbar
        // lookup needs the layout in place.
        if (layoutId != 0) {
            appCompatActivity.setContentView(layoutId);
        }
        return setupToolbar(appCompatActivity, title);
    }

    public static Toolbar setupToolbar(AppCompatActivity appCompatActivity, CharSequence title) {
        Toolbar toolbar = appCompatActivity.findViewById(com.dradenia.android.library.core.R.id.toolbar_top);
        // Without the toolbar, null comes back and the action bar is left as it was.
        if (toolbar != null) {
            // This must come before styling, because setStyleNormal works on getSupportActionBar.
            appCompatActivity.setSupportActionBar(toolbar);
            setStyleNormal(appCompatActivity, title);
        }
        return toolbar;
    }

    public static void setStyleNormal(AppCompatActivity appCompatActivity, CharSequence title) {
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        Toolbar toolbar = appCompatActivity.findViewById(com.dradenia.android.library.core.R.id.toolbar_top);
        if (supportActionBar == null || toolbar == null) {
            Logger4.w("UtilsToolbar", "setStyleNormal(), activity do not have correct views: " + supportActionBar + ", " + toolbar);
            return;
        }
        int backgroundColor = ThemeColors.INSTANCE.getPrimaryColor(supportActionBar.getThemedContext());
        int tintColor = ThemeColors.INSTANCE.getOnPrimaryColor(supportActionBar.getThemedContext());
        // A null or empty title becomes an empty string, which clears any earlier title; other
        // titles go through TextFormatter.
        if (title == null || title.length() == 0) {
            supportActionBar.setTitle("");
        } else {
            supportActionBar.setTitle(TextFormatter.INSTANCE.format(title));
        }
        // Bit mask of ActionBar display options; setStyleContextual uses 10 instead.
        supportActionBar.setDisplayOptions(14);
        // The up arrow is tinted with the on-primary color and drawn over the primary-colored
        // background set next.
        supportActionBar.setHomeAsUpIndicator(DrawableBuilder.INSTANCE.create(com.dradenia.android.library.core.R.drawable.ic_arrow_complex_left).tint(tintColor).build());
        supportActionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    public static void setStyleContextual(AppCompatActivity appCompatActivity, CharSequence title) {
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar == null) {
            Logger4.w("UtilsToolbar", "setStyleContextual(), activity do not have action bar");
            return;
        }
        if (title == null || title.length() == 0) {
            supportActionBar.setTitle("");
        } else {
            // Unlike the normal style, the title is set without TextFormatter.
            supportActionBar.setTitle(title);
        }
        supportActionBar.setDisplayOptions(10);
        // An empty drawable replaces the up arrow.
        supportActionBar.setHomeAsUpIndicator(com.dradenia.android.library.core.R.drawable.var_empty);
        supportActionBar.setBackgroundDrawable(DrawableBuilder.INSTANCE.create(com.dradenia.android.library.core.R.drawable.var_panel_bg_cab_bottom_line).build());
    }

    public static void setTitle(AppCompatActivity appCompatActivity, int titleId) {
        if (appCompatActivity == null) {
            Logger4.w("UtilsToolbar", "setTitle(), invalid activity");
        } else {
            // Resolves the string resource and leaves the rest to setToolbarTitle.
            setToolbarTitle(appCompatActivity, appCompatActivity.getString(titleId));
        }
    }

    public static void setToolbarTitle(AppCompatActivity appCompatActivity, CharSequence title) {
        if (appCompatActivity == null) {
            Logger4.w("UtilsToolbar", "setTitle(), invalid activity");
            return;
        }
        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar == null) {
            Logger4.w("UtilsToolbar", "setTitle(), activity do not have action bar");
        } else {
            if (title == null) {
                title = "";
            }
            // Title display is switched on first, so the title shows even if earlier display
            // options hid it.
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(title);
        }
    }
}
