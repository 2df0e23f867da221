/*
 * Empty implementation of UN with a package-private no-argument constructor.
 */
package o;

final class DetailStateVerifier implements UN {
    DetailStateVerifier() {
    }
}
