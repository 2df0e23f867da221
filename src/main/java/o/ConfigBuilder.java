/*
 * Fluent builder for Config. Each setter calls copyOnWrite, then passes the builder's current
 * instance and the value to a static setter on Config. It returns this, so calls can be chained.
 * Both constructors start from Config.DEFAULT_INSTANCE.
 */
package o;

public final class ConfigBuilder extends BuilderBase {
    private ConfigBuilder() {
        super(Config.DEFAULT_INSTANCE);
    }

    public final ConfigBuilder setEnabled(boolean z) {
        copyOnWrite();
        Config.setEnabled((Config) this.instance, z);
        return this;
    }

    public final ConfigBuilder setCatalogBuilder(ListFieldBuilder listFieldBuilder) {
        copyOnWrite();
        // The list builder is built here and its result cast to Catalog, so a build yielding
        // another type throws ClassCastException.
        Config.setBuiltCatalog((Config) this.instance, (Catalog) listFieldBuilder.build());
        return this;
    }

    public final ConfigBuilder setVersion(int i) {
        copyOnWrite();
        Config.setVersion((Config) this.instance, i);
        return this;
    }

    public final ConfigBuilder setCatalog(Catalog catalog) {
        copyOnWrite();
        Config.setCatalog((Config) this.instance, catalog);
        return this;
    }

    ConfigBuilder(FieldTypeMap fieldTypeMap) {
        super(Config.DEFAULT_INSTANCE);
    }
}
