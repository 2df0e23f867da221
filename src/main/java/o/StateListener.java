/*
 * Generic callback that receives each state update of type StateT.
 */
package o;

public interface StateListener<StateT> {
    void onStateUpdate(StateT state);
}
