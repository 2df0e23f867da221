/*
 * A ResultCallbacks implementation with no members of its own.
 */
package o;

final class DefaultProvider implements ResultCallbacks {

    DefaultProvider() {
    }
}
