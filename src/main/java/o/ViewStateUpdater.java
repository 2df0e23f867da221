/*
 * A callback that takes a view and a setExpandedTitleTextColor value and returns one.
 */
package o;

import android.view.View;

public interface ViewStateUpdater {
  setExpandedTitleTextColor apply(View view, setExpandedTitleTextColor state);
}
