package o;

public final class ConfigBuilder2 extends BuilderBase {
    private ConfigBuilder2() {
        super(Config2.DEFAULT_INSTANCE);
    }

    ConfigBuilder2(EnumMapping mapping) {
        super(Config2.DEFAULT_INSTANCE);
    }
}
