/*
 * Settings3 holds an int level that starts at 1, an int revision and an ang list of Request
 * entries, plus a shared DEFAULT_INSTANCE registered with anb at class load. access$500 appends a
 * Request after a null check and a copy-on-write swap, and IconCompatParcelizer() returns a
 * SettingsBuilder from the default instance.
 */
package o;

public final class Settings3 extends anb {
    static final Settings3 DEFAULT_INSTANCE;
    /**
     * The initializer runs for every instance, DEFAULT_INSTANCE included, so each starts with
     * level 1 rather than 0.
     */
    private int level = 1;
    ang entries = registerForActivityResult();
    private int revision;

    static {
        Settings3 settings3 = new Settings3();
        DEFAULT_INSTANCE = settings3;
        anb.RemoteActionCompatParcelizer(Settings3.class, settings3);
    }

    private Settings3() {
    }

    public static SettingsBuilder IconCompatParcelizer() {
        return (SettingsBuilder) DEFAULT_INSTANCE.startIntentSenderForResult();
    }

    static void access$500(Settings3 settings3, Request request) {
        // A null request throws NullPointerException here, before entries can be copied or
        // changed.
        request.getClass();
        ang entries = settings3.entries;
        if (!entries.write()) {
            settings3.entries = anb.MediaBrowserCompat$CustomActionResultReceiver(entries);
        }
        settings3.entries.add(request);
    }

    /**
     * Codes follow the same scheme as the other classes. Code 3's array carries
     * FlagStateValidator.read and Request.class, and code 5 creates a SettingsBuilder.
     */
    @Override
    protected final java.lang.Object IconCompatParcelizer(int i, java.lang.Object obj, java.lang.Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return read(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", "", FlagStateValidator.read, "", Request.class});
            } else if (i2 == 3) {
                return new Settings3();
            } else {
                if (i2 == 4) {
                    return new SettingsBuilder(null);
                }
                if (i2 != 5) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            }
        } else {
            return (byte) 1;
        }
    }
}
