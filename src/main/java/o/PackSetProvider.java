/*
 * Builds a new Cursor2 on each read from the index, config, pack store and file storage that its
 * four providers supply.
 */
package o;

public final class PackSetProvider implements ValueProvider {
    private final ValueProvider indexProvider;
    private final ValueProvider configProvider;
    private final ValueProvider packStoreProvider;
    private final ValueProvider fileStorageProvider;

    @Override
    public final java.lang.Object read() {
        // All four providers are read, in this order, before any cast is applied. A provider
        // returning the wrong type fails with a ClassCastException when Cursor2 is constructed.
        java.lang.Object index = indexProvider.read();
        java.lang.Object config = configProvider.read();
        java.lang.Object packStore = packStoreProvider.read();
        FileStorage fileStorage = (FileStorage) fileStorageProvider.read();
        // A fresh Cursor2 is returned each time; the factory keeps no reference to it.
        return new Cursor2((Index) index, (Config) config, (PackStore) packStore, fileStorage);
    }

    public PackSetProvider(ValueProvider indexProvider, ValueProvider configProvider, ValueProvider packStoreProvider, ValueProvider fileStorageProvider) {
        this.indexProvider = indexProvider;
        this.configProvider = configProvider;
        this.packStoreProvider = packStoreProvider;
        this.fileStorageProvider = fileStorageProvider;
    }
}
