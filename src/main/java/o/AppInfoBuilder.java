/*
 * Builder for AppInfo messages; both constructors start from AppInfo.DEFAULT_INSTANCE.
 */
package o;

public final class AppInfoBuilder extends BuilderBase {
    private AppInfoBuilder() {
        super(AppInfo.DEFAULT_INSTANCE);
    }

    AppInfoBuilder(EnumMapping enumMapping) {
        super(AppInfo.DEFAULT_INSTANCE);
    }
}
