package o;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.Logger4;

/**
 * Actions on a point shown on the map or in a list: its detail screen and the menu of its popup.
 */
public final class PointActions {

    // class name of the point's detail screen (the point screen built, twin of the left-out
    // gui.activities.point.PointScreen); started by name, it reads the point under "point"
    private static final String DETAIL_SCREEN = "o.WaypointActivity";

    private static final PointActions INSTANCE = new PointActions();

    private final MenuHandler menuHandler = new MenuHandler();

    private PointActions() {
    }

    /**
     * @return the single instance
     */
    public static PointActions getInstance() {
        return INSTANCE;
    }

    /**
     * Open the detail screen of a point. Without an activity nothing is opened.
     *
     * @param activity current activity
     * @param point    point to show
     */
    public void openDetail(Activity activity, Element point) {
        if (activity == null || point == null) {
            Logger4.d("PointActions", "openDetail(" + activity + ", " + point + "), invalid parameters");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, DETAIL_SCREEN);
        intent.putExtra("point", point.getAsBytes());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger4.d("PointActions", "openDetail(), no detail screen: " + e);
        }
    }

    /**
     * @return handler of the menu a point's popup offers
     */
    public MenuHandler getMenuHandler() {
        return menuHandler;
    }

    /**
     * Menu of a point's popup. No entries are known for a point, so it has no menu and the popup
     * hides its menu button.
     */
    public static final class MenuHandler {

        /**
         * @return <code>true</code> if the point has a menu to show
         */
        public boolean hasMenu(Element point) {
            return false;
        }

        /**
         * Show the menu of a point (of its popup label) at the anchor view; nothing is shown without
         * entries.
         */
        public void showMenu(Object label, View anchor, Element point) {
            if (!hasMenu(point)) {
                Logger4.d("PointActions", "showMenu(" + point + "), no menu");
            }
        }
    }
}
