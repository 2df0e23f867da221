/*
 * Tells whether the device runs Android 13 or newer, also counting a preview build whose codename
 * starts with T.
 */
package o;

import android.os.Build;

final class BuildVersionCheck {
    static boolean isAtLeastT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || Build.VERSION.CODENAME.charAt(0) == 'T') {
            return true;
        }
        return false;
    }
}
