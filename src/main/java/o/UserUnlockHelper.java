package o;

import android.os.Build;
import android.os.UserManager;

public class UserUnlockHelper {
    public static boolean isUnlocked(android.content.Context context) {
        // isUserUnlocked exists only from API 24, so Api24 is reached only on those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Api24.isUserUnlocked(context);
        } else {
            // If we're on a device before direct boot, then the user is always
            // unlocked.
            return true;
        }
    }

    static class Api24 {
        static boolean isUserUnlocked(android.content.Context context) {
            return context.getSystemService(UserManager.class).isUserUnlocked();
        }
    }

}
