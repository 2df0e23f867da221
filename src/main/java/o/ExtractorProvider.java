/*
 * Value provider that builds a new ExtractionService on each get call, from a context and the
 * values of three other providers.
 */
package o;

public final class ExtractorProvider
    implements ValueProvider
{

    private final ValueProvider assetPackManagerProvider;
    private final ValueProvider context2Provider;
    private final ValueProvider contextHolderProvider;
    private final ValueProvider configProvider;

    @Override
    public final Object get()
    {
        // contextHolderProvider is cast to ContextHolder rather than read through get, so the
        // first constructor argument must itself be a ContextHolder. Each of the other casts
        // throws ClassCastException if a provider yields an unexpected type.
        return new ExtractionService(((ContextHolder)contextHolderProvider).getContext(), (Config)configProvider.get(), (AssetPackManager2)assetPackManagerProvider.get(), (Context2)context2Provider.get());
    }

    public ExtractorProvider(ValueProvider contextHolderProvider, ValueProvider configProvider, ValueProvider assetPackManagerProvider, ValueProvider context2Provider)
    {
        this.contextHolderProvider = contextHolderProvider;
        this.configProvider = configProvider;
        this.assetPackManagerProvider = assetPackManagerProvider;
        this.context2Provider = context2Provider;
    }
}
