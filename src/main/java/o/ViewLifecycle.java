/*
 * Callback contract receiving the View on attach, update and detach.
 */
package o;

import android.view.View;

public interface ViewLifecycle {
    void onAttach(View view);
    void onUpdate(View view);
    void onDetach(View view);
}
