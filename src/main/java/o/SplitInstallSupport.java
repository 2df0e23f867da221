/*
 * Final class with no members; ComponentBuilder's package constructor accepts one but does not
 * store it.
 */
package o;

public final class SplitInstallSupport {
}
