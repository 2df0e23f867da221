/*
 * Marker interface that adds no members of its own to Restartable.
 */
package common

public interface RestartableItem : Restartable
