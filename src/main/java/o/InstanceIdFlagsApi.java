/*
 * Read access to the two instance-ID flags.
 */
package o;

public interface InstanceIdFlagsApi {
    boolean allowInstanceId();

    boolean isFirebaseInstanceIdDisabled();
}
