/*
 * StateListener fixed to PackState updates, with no methods of its own.
 */
package o;

public interface StateUpdateListener extends StateListener<PackState> {
}
