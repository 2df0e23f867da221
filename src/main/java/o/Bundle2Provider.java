/*
 * Assembles a Bundle2 from nine providers each time read is called. Eight of them are read at once
 * and cast to the types the Bundle2 constructor takes, in the order that constructor expects. The
 * context provider is instead wrapped with ProviderUtils.lazy and handed over unread. Every call
 * builds a new Bundle2 from whatever the providers return at that moment.
 */
package o;

public final class Bundle2Provider implements ValueProvider {
    private final ValueProvider indexProvider;
    private final ValueProvider contextProvider;
    private final ValueProvider sessionProvider;
    private final ValueProvider packHolderProvider;
    private final ValueProvider infoProvider;
    private final ValueProvider assetPackManagerProvider;
    private final ValueProvider packBundleProvider;
    private final ValueProvider packPromoterProvider;
    private final ValueProvider cursorProvider;

    public Bundle2Provider(ValueProvider indexProvider, ValueProvider contextProvider, ValueProvider sessionProvider, ValueProvider packHolderProvider, ValueProvider infoProvider, ValueProvider assetPackManagerProvider, ValueProvider packBundleProvider, ValueProvider packPromoterProvider, ValueProvider cursorProvider) {
        this.indexProvider = indexProvider;
        this.contextProvider = contextProvider;
        this.sessionProvider = sessionProvider;
        this.packHolderProvider = packHolderProvider;
        this.infoProvider = infoProvider;
        this.assetPackManagerProvider = assetPackManagerProvider;
        this.packBundleProvider = packBundleProvider;
        this.packPromoterProvider = packPromoterProvider;
        this.cursorProvider = cursorProvider;
    }

    @Override
    public final Object read() {
        Object index = this.indexProvider.read();
        // Only this dependency is wrapped instead of read, so it is not resolved while the bundle
        // is being built.
        LazyProvider context = ProviderUtils.lazy(this.contextProvider);
        Object session = this.sessionProvider.read();
        Object packHolder = this.packHolderProvider.read();
        Object info = this.infoProvider.read();
        Object assetPackManager = this.assetPackManagerProvider.read();
        Object packBundle = this.packBundleProvider.read();
        Object packPromoter = this.packPromoterProvider.read();
        Object cursor = this.cursorProvider.read();
        // A provider that returns a value of the wrong type fails here with a ClassCastException.
        return new Bundle2((Index) index, context, (Session) session, (PackHolder) packHolder, (Info) info, (AssetPackManager) assetPackManager, (PackBundle) packBundle, (PackPromoter) packPromoter, (Cursor2) cursor);
    }
}
