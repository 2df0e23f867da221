/*
 * Declares a generic interface with no members or type constraints.
 */
package o

interface Marker<T>
