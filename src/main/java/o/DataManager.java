package o;

/** Folders of points (the points database, waypoints.db) as the data manager lists them. */
public class DataManager extends WaypointDatabase<Object> {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    protected DataManager() {
        super(FolderRegistry.TYPE_POINTS);
    }

    @Override
    protected String getItemsTable() {
        return "waypoints";
    }
}
