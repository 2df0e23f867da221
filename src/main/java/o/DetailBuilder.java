/*
 * Builder for DetailData that starts from its default instance. The ModeIndexMap argument is
 * unused.
 */
package o;

public final class DetailBuilder extends BuilderBase {
    private DetailBuilder() {
        super(DetailData.DEFAULT_INSTANCE);
    }

    DetailBuilder(ModeIndexMap indexMap) {
        super(DetailData.DEFAULT_INSTANCE);
    }
}
