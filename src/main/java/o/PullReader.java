/*
 * Lists the four reader kinds, with NONE as PullProvider's default. PullProvider stores them by
 * name, so renaming a constant breaks saved data.
 */
package o;

public enum PullReader {

    NONE,
    LOCUS_MAP_SILVER,
    LOCUS_MAP_GOLD,
    LOCUS_GIS_PREMIUM,;

}
