/*
 * Lazily builds one ExtractionCallback through a component builder given an app module made from
 * the passed context, then returns that cached instance on every later call.
 */
package o;

import android.content.Context;

public final class AssetManagerSingleton {
    private static ExtractionCallback instance;

    public static ExtractionCallback getInstance(Context context) {
        // Locking on the class stops two first callers from each building and storing their own
        // instance.
        synchronized (AssetManagerSingleton.class) {
            if (instance == null) {
                AssetPackComponentBuilder builder = new AssetPackComponentBuilder(null);
                builder.appModule(new AppModule(ContextUtils.appContext(context)));
                instance = builder.build();
            }
            return instance;
        }
    }
}
