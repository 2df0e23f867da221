/*
 * Immutable flag-definition builder: each modifier returns a fresh FlagsBuilder carrying over uri
 * and the persistence and GServices-skip choices, and the define methods create typed flags bound
 * to the current builder.
 */
package o;

import android.net.Uri;

public final class FlagsBuilder {
    final Uri uri;

    final String gservicesPrefix;
    final String prefix;
    final boolean persistent;
    final String packageName = null;
    final boolean localOnly;
    final boolean skipGservices;
    final boolean skipSync;

    final FlagHolder3 holder;

    public final FlagsBuilder skipGservices() {
        // Trace: new FlagsBuilder(uri).persistent().skipGservices() passes this check because the
        // prefix is empty, giving a builder with persistent and skipGservices both true.
        if (!gservicesPrefix.isEmpty()) {
            throw new IllegalStateException("Cannot set GServices prefix and skip GServices");
        }
        return new FlagsBuilder(null, uri, gservicesPrefix, prefix, true, false, persistent, false, null);
    }

    public final FlagValue defineString(String name, String defaultValue) {
        // Builders never change after construction, so a flag defined here stays bound to this
        // builder's settings even after later modifier calls.
        return new StringFlag(this, name, defaultValue, true);
    }

    public final FlagValue defineBoolean(String name, boolean defaultValue) {
        return new BooleanFlag(this, name, defaultValue, true);
    }

    public final FlagValue defineDouble(String name, double defaultValue) {
        return new DoubleFlag(this, name, defaultValue, true);
    }

    public final FlagValue defineLong(String name, long defaultValue) {
        return new LongFlag(this, name, defaultValue, true);
    }

    /**
     * Only uri, skipGservices and persistent are taken from the arguments; the other fields get
     * fixed values.
     */
    private FlagsBuilder(String packageName, Uri uri, String prefix, String gservicesPrefix, boolean skipGservices, boolean skipSync, boolean persistent, boolean localOnly, FlagHolder3 holder) {
        this.uri = uri;
        this.gservicesPrefix = "";
        this.prefix = "";
        this.skipGservices = skipGservices;
        this.skipSync = false;
        this.persistent = persistent;
        this.localOnly = false;
        this.holder = null;
    }

    public FlagsBuilder(Uri uri) {
        this(null, uri, "", "", false, false, false, false, null);
    }

    public final FlagsBuilder persistent() {
        // Keeps skipGservices and sets persistent, so calling persistent() and skipGservices() in
        // either order gives the same result.
        return new FlagsBuilder(null, uri, gservicesPrefix, prefix, skipGservices, false, true, false, null);
    }
}
