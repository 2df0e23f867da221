/*
 * Empty marker type; CallbackRunnable's constructor takes one but never reads it.
 */
package o;

public final class ConstructorTag {
}
