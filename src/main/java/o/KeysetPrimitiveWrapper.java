/*
 * Adapts a PrimitiveSetSource to PrimitiveSetProvider. It forwards the source's supported set and
 * builds a PrimitiveAccessorImpl for either the source's default primitive class or a requested
 * one. An IllegalArgumentException from that construction is reported as a
 * GeneralSecurityException, and getInputClass reports no class.
 */
package o;

import java.security.GeneralSecurityException;
import java.util.Set;

final class KeysetPrimitiveWrapper implements PrimitiveSetProvider {
    final PrimitiveSetSource source;

    KeysetPrimitiveWrapper(PrimitiveSetSource source) {
        this.source = source;
    }

    @Override
    public final Set getPrimitives() {
        return source.getSupportedPrimitives();
    }

    @Override
    public final KeyPrimitiveHandler getPrimitive() {
        return new PrimitiveAccessorImpl(this.source, source.getDefaultPrimitiveClass());
    }

    @Override
    public final KeyPrimitiveHandler getPrimitive(java.lang.Class cls) {
        try {
            try {
                // A rejected class is wrapped with a message, then passed through rethrow so that
                // the checked exception leaves a method whose signature does not declare it.
                return new PrimitiveAccessorImpl(this.source, cls);
            } catch (IllegalArgumentException e) {
                throw new GeneralSecurityException("Primitive type not supported", e);
            }
        } catch (Throwable t) {
            // rethrow itself throws and never returns; the throw keyword here only tells the
            // compiler that the method ends.
            throw rethrow(t);
        }
    }

    @Override
    public final java.lang.Class getInputClass() {
        return null;
    }

    @Override
    public final java.lang.Class getSourceClass() {
        return this.source.getClass();
    }

    // rethrows a checked exception that the interface method does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
