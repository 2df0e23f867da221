/*
 * Declares an interface that only extends ImageSourceBase, adding no members.
 */
package o;

public interface ImageSource extends ImageSourceBase {
}
