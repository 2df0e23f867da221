/*
 * Builder for Config2 that starts from its shared default instance. The EnumMapping argument is
 * ignored, and Config2 passes null for it.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class ConfigBuilder2 extends GeneratedMessageLite.Builder<Config2, ConfigBuilder2> {
    private ConfigBuilder2() {
        super(Config2.DEFAULT_INSTANCE);
    }

    ConfigBuilder2(EnumMapping mapping) {
        super(Config2.DEFAULT_INSTANCE);
    }
}
