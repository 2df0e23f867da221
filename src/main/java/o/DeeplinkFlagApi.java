/*
 * Read access to one boolean deeplink flag.
 */
package o;

public interface DeeplinkFlagApi {
    boolean retrieveDeeplinkFromBow();
}
