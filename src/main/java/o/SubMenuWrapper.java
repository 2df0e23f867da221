/*
 * Exposes a MenuImpl through the SubMenu interface by passing header and icon calls to it. Setters
 * return this wrapper rather than the inner menu, so chained calls stay on the wrapper.
 */
package o;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

class SubMenuWrapper extends MenuWrapperBase implements SubMenu {

    /**
     * The same object handed to the base class, kept here under its own type so header and icon
     * calls can reach it.
     */
    private final MenuImpl sMenu;

    SubMenuWrapper(Context context, MenuImpl sMenu) {
        super(context, sMenu);
        this.sMenu = sMenu;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        sMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        sMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        sMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        sMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        sMenu.setHeaderView(view);
        return this;
    }

    /**
     * Returns nothing, as the SubMenu interface requires, so it cannot be chained.
     */
    @Override
    public void clearHeader() {
        sMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        sMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        sMenu.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        // The inner item is wrapped through the base class helper, so callers get a wrapped item
        // rather than the raw one.
        return wrapMenuItem(sMenu.getItem());
    }
}
