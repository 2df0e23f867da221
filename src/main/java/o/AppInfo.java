/*
 * Message type holding an app id and an app version, both empty strings until set and readable
 * only through the two getters. The static block registers the shared default instance.
 * dynamicMethod answers numbered requests with a byte flag, message info, a new instance, a
 * builder or that default.
 */
package o;

public final class AppInfo extends GeneratedMessage {
    static final AppInfo DEFAULT_INSTANCE = new AppInfo();
    private int flags;
    private String appVersion = "";
    private String appId = "";

    private AppInfo() {
    }

    @Override
    protected final java.lang.Object dynamicMethod(int i, java.lang.Object obj, java.lang.Object obj2) {
        // Codes are one-based: i = 4 reaches case 3 and returns a new empty AppInfo, i = 6 returns
        // the shared default, and codes outside 1 to 6 return null.
        switch (i - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return newMessageInfo(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", "", ""});
            case 3:
                return new AppInfo();
            case 4:
                return new AppInfoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already built here and
        // a non-null object is registered.
        registerDefaultInstance(AppInfo.class, DEFAULT_INSTANCE);
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }
}
