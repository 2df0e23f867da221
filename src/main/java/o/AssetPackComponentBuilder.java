/*
 * Collects an AppModule and builds the injector from it; build checks the module through
 * ModuleChecks first, so appModule must be called before build.
 */
package o;

public final class AssetPackComponentBuilder
{

    private AppModule appModule;

    public final ExtractionCallback build()
    {
        ModuleChecks.requireModule(appModule, AppModule.class);
        return new AssetPackServiceInjector(appModule, null);
    }

    public final AssetPackComponentBuilder appModule(AppModule module)
    {
        appModule = module;
        return this;
    }

    private AssetPackComponentBuilder()
    {
    }

    AssetPackComponentBuilder(BuilderMarker marker)
    {
        this();
    }
}
