/*
 * Stores the given ProviderContext in a final field and exposes nothing else.
 */
package o;

public class ItemWrapper {

    private final ProviderContext provider;

    public ItemWrapper(ProviderContext provider) {
        this.provider = provider;
    }

}
