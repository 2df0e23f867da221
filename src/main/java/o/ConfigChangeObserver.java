/*
 * ContentObserver that invalidates the shared flag cache on every change notification, so later
 * flag reads reload their values.
 */
package o;

import android.database.ContentObserver;
import android.os.Handler;

final class ConfigChangeObserver extends ContentObserver {
    ConfigChangeObserver(ConfigContentLoader loader, Handler handler) {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        FlagValue.invalidateCache();
    }
}
