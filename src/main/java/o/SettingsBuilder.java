/*
 * SettingsBuilder starts from Settings3.DEFAULT_INSTANCE and appends built Request entries one at
 * a time through Settings3.access$500.
 */
package o;

public final class SettingsBuilder extends amW {
    private SettingsBuilder() {
        super(Settings3.DEFAULT_INSTANCE);
    }

    SettingsBuilder(FieldTypeMap baseMessage) {
        this();
    }

    public final SettingsBuilder IconCompatParcelizer(RequestBuilder requestBuilder) {
        addOnTrimMemoryListener();
        // The RequestBuilder's result is cast to Request, so any other type fails here.
        Settings3.access$500((Settings3) this.MediaBrowserCompat$CustomActionResultReceiver, (Request) requestBuilder.initViewTreeOwners());
        return this;
    }
}
