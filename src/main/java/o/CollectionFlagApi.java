/*
 * Read access to one boolean collection flag.
 */
package o;

public interface CollectionFlagApi {
    boolean isUpdateWithAnalyticsFix();
}
