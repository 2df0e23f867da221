package o;

/**
 * Empty base of {@link ReceiverRegistrar}; it declares nothing, the static helpers live in the
 * subclass.
 */
public abstract class ReceiverRegistrarBase {
}
