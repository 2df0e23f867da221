/*
 * Two callbacks without arguments, onInit and onRelease, for implementers to supply.
 */
package o;

public interface ShaderStateListener {

    void onRelease();

    void onInit();
}
