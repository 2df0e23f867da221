/*
 * Enum with exactly two constants, SUPERTYPE and COMMON.
 */
package o;

public enum TypeScope {
    SUPERTYPE,
    COMMON
}
