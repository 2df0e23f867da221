/*
 * Declares an empty marker interface that types can implement.
 */
package app

public interface TimeUnitMarker
