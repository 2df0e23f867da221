package o;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.appcompat.R;

/**
 * A class for querying action bar related properties of the running device under the given {@link Context}.
 */
public class ActionBarMetrics {

    /**
     * The {@link Context} instance used to query the properties under.
     */
    private Context context;

    /**
     * Construct the wrapper for the running device under the given {@link Context}.
     *
     * @param context the {@link Context} instance used to query the properties under
     */
    public static ActionBarMetrics get(Context context) {
        return new ActionBarMetrics(context);
    }

    /**
     * Construct the wrapper for the running device under the given {@link Context}.
     *
     * @param context the {@link Context} instance used to query the properties under
     */
    private ActionBarMetrics(Context context) {
        this.context = context;
    }

    /**
     * Number of action buttons, chosen by the screen size in dp.
     */
    public int getActionButtonCount() {
        Configuration configuration = context.getResources().getConfiguration();
        int width = configuration.screenWidthDp;
        int height = configuration.screenHeightDp;
        int smallestWidth = configuration.smallestScreenWidthDp;
        // Devices whose smallest width exceeds 600 dp always get 5, whatever the orientation.
        if (smallestWidth > 600) {
            return 5;
        }

        // Any width over 600 dp gives 5. The 4 tier also catches widths of 481–499 with heights
        // over 640, e.g. 490×700 gives 4. 411 gives 3, and 320 gives 2.
        if (width > 600 || (width > 960 && height > 720) || (width > 720 && height > 960)) {
            return 5;
        } else if (width >= 500 || (width > 640 && height > 480) || (width > 480 && height > 640)) {
            return 4;
        } else if (width >= 360) {
            return 3;
        }
        return 2;
    }

    public int getHalfScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean hasEmbeddedTabs() {
        Resources res = context.getResources();
        return res.getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.ActionBar,
                R.attr.actionBarStyle, 0);
        int height = a.getLayoutDimension(R.styleable.ActionBar_height, 0);
        Resources r = context.getResources();
        // When tabs are not embedded, the height is capped at the stacked maximum.
        if (!hasEmbeddedTabs()) {
            // Stacked tabs; limit the height
            height = java.lang.Math.min(height, r.getDimensionPixelSize(
                    R.dimen.abc_action_bar_stacked_max_height));
        }
        // Recycled only after the height has been read, since the array must not be used
        // afterwards.
        a.recycle();
        return height;
    }

    public boolean showsOverflowButton() {
        return true;
    }

    public boolean isLegacyTarget() {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int getStackedTabMaxWidth() {
        Resources res = context.getResources();
        return res.getDimensionPixelSize(
                R.dimen.abc_action_bar_stacked_tab_max_width);
    }
}
