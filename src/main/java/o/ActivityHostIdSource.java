/*
 * Supplies one long identifier, which ActivityHostProvider reads through getId.
 */
package o;

public interface ActivityHostIdSource {
    long getId();
}
