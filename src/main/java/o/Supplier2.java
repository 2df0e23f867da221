package o;

/**
 * Supplier of an object. CallWithIdentity.call may invoke get() twice.
 */
public interface Supplier2 {
    java.lang.Object get();
}
