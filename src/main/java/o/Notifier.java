package o;

/**
 * Callback with no arguments and no return value.
 */
public interface Notifier {
    void onNotify();

    /**
     * Show an error message to the user.
     */
    static void showError(CharSequence text) {
        ErrorLogger.INSTANCE.showError(text);
    }

    /**
     * Show in each dashboard item of {@code items} (by panel id) its value measured on the drawn
     * geometry {@code tool}.
     */
    static void notify(LruTileMap<DashboardItemView> items, GeometryTool tool) {
        DashboardValueFactory.showValues(items, tool);
    }
}
