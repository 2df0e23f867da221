/*
 * Abstracts toolbar control for a host window: overflow menu state, expanded action views, display
 * options, menu wiring with a MenuPresenterHost callback, and the window callback and title.
 */
package o;

import android.view.Menu;
import android.view.Window;

public interface ToolbarController {
    boolean canShowOverflowMenu();

    void collapseActionView();

    boolean hasExpandedActionView();

    boolean hasIcon();

    boolean hideOverflowMenu();

    boolean isOverflowMenuShowing();

    void setDisplayOptions(int i);

    void setMenu(Menu menu, MenuPresenterHost.Callback callback);

    void setMenuPrepared();

    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence title);
}
