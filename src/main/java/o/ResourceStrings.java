package o;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Used for receiving a localized string locally.
 */
public class ResourceStrings {

    private final Resources resources;
    private final String packageName;

    /**
     * Constructor.
     * @param context context
     */
    public ResourceStrings(Context context) {
        Preconditions.checkNotNull(context);
        this.resources = context.getResources();
        // The package name comes from a Play services resource, so keys are looked up in that
        // package rather than the app's.
        this.packageName = resources.getResourcePackageName(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Get a localized string using library resources.
     * If not found, null is returned.
     */
    public String getString(String key) {
        int resId = resources.getIdentifier(key, "string", packageName);
        // getIdentifier returns 0 when no string with this key exists.
        if (resId == 0) {
            return null;
        }
        return resources.getString(resId);
    }
}
