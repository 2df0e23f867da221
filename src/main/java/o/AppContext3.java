package o;

import android.app.Activity;
import android.view.Menu;

import java.io.File;

/**
 * Parts of the app that other versions register for the screens: the details panels of files
 * ({@link Panels}) and actions of the screens' menus ({@link Menus}). The build registers none,
 * so a screen uses its own panel and its menu gets no extra action.
 */
public final class AppContext3 {

    private static final Panels panels = new Panels();
    private static final Menus menus = new Menus();

    private AppContext3() {
    }

    /** Routing of the app (see {@link RouteCalculator}). */
    public static Routing routing() {
        return Routing.INSTANCE;
    }

    public static Panels getPanels() {
        return panels;
    }

    public static Menus getMenus() {
        return menus;
    }

    /** Makes the details panel of a file; none is registered, so it makes none. */
    public static final class DetailsFactory {
        public DetailScreen createPanel(HostActivity activity, File file) {
            return null;
        }
    }

    public static final class Panels {
        private final DetailsFactory factory = new DetailsFactory();

        public DetailsFactory getDetailsFactory() {
            return factory;
        }
    }

    public static final class Menus {
        private final MenuHandler handler = new MenuHandler();

        public MenuHandler getMenuHandler() {
            return handler;
        }
    }

    /** Actions of the screens' menus by screen number; none is registered. */
    public static final class MenuHandler {
        public void createMenu(Activity activity, Menu menu, int screen) {
        }

        public void onMenuClick(Activity activity, int screen) {
        }
    }
}
