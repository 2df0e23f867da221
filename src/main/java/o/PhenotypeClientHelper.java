/*
 * Decides whether the phenotype content provider is usable and caches the answer for the life of
 * the process. The URI's authority must match the phenotype authority. The provider must belong to
 * the GMS package, whether this app is that package or the provider resolves to it, and that
 * package must carry the system flags.
 */
package o;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import com.google.common.base.Optional;

public final class PhenotypeClientHelper {
    private static final java.lang.Object lock = new java.lang.Object();
    static volatile Optional cache = Optional.absent();

    public static boolean isPhenotypeAvailable(Context context, Uri uri) {
        String authority = uri.getAuthority();
        if (!"com.google.android.gms.phenotype".equals(authority)) {
            Log.e("PhenotypeClientHelper", String.valueOf(authority).concat(" is an unsupported authority. Only com.google.android.gms.phenotype authority is supported."));
            return false;
        } else if (cache.isPresent()) {
            return ((Boolean) cache.get()).booleanValue();
        } else {
            synchronized (lock) {
                // The cache is checked again under the lock, because another thread may have
                // filled it while this one waited.
                if (cache.isPresent()) {
                    return ((Boolean) cache.get()).booleanValue();
                }
                boolean available = false;
                boolean fromGms = "com.google.android.gms".equals(context.getPackageName());
                if (!fromGms) {
                    PackageManager packageManager = context.getPackageManager();
                    // A nonzero resolve flag is passed only on SDK 29 and later. Earlier versions
                    // pass 0.
                    int i = 268435456;
                    if (Build.VERSION.SDK_INT < 29) {
                        i = 0;
                    }
                    ProviderInfo resolveContentProvider = packageManager.resolveContentProvider("com.google.android.gms.phenotype", i);
                    fromGms = resolveContentProvider != null
                            && "com.google.android.gms".equals(resolveContentProvider.packageName);
                }
                if (fromGms) {
                    PackageManager packageManager2 = context.getPackageManager();
                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = packageManager2.getApplicationInfo("com.google.android.gms", 0);
                    } catch (PackageManager.NameNotFoundException unused) {
                    }
                    // system app or updated system app
                    if (applicationInfo != null && !((applicationInfo.flags & 129) == 0)) {
                        available = true;
                    }
                }
                // A false answer is cached as well, so the check never runs again in this process.
                cache = Optional.of(Boolean.valueOf(available));
                return ((Boolean) cache.get()).booleanValue();
            }
        }
    }
}
